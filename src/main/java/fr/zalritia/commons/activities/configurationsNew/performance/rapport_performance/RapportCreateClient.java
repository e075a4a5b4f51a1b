/*
 * Times the creation of a given number of test clients, each a particular named Dupond whose first
 * name is Jean_ followed by its index, and reports through the inherited listener. generateClients
 * logs the count, the starting battery level and the database size, then runs one
 * CreateClientsTask on a TaskManager whose call runs MakeClients. onEnd uses tempRefCreation and
 * dateDebut for the timing rows and then calls end. onRapportChangeListener is used here without a
 * null check, so it must be set before start.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.InfosDeviceUtils;

public class RapportCreateClient extends RapportPerformance {
	
	/**
	 * Set only by setParam, and 0 when the parameters are rejected.
	 */
	private Integer nombreClient;
	private Long tempRefCreation = 0L;
	private Long dateDebut;
	private Context context;

	public RapportCreateClient(Context context) {
		this.context = context;
	}

	@Override
	public void start() {
		generateClients();
	}

	@Override
	public String getTitle() {
		return "Création de " + nombreClient + " clients";
	}

	@Override
	public String getCsvVide() {
		return "Nombre total de clients;0\nTemps de creation maximal d'un client (ms);0\nTemps de creation total des clients (s);0\nPourcentage de batterie utilise;0\n"
				+ "Taille de la base de donnee utilisee (Kb);0\n";
	}

	@Override
	public RapportPerformance setParam(Object... p) {

		// Only an Integer first argument is accepted. Anything else sets the count to 0 and prints
		// a stack trace without throwing. It returns this either way.
		if(p.length>0 && p[0] instanceof Integer){
			nombreClient = (int) p[0];
			return this;
		}

		nombreClient = 0;
		new Exception("paramètres incorrect").printStackTrace();
		return this;
	}

	private void generateClients(){

		dateDebut = System.currentTimeMillis();

		String logStr = "Nombre total de clients;"+ nombreClient +"\n";

		onRapportChangeListener.onChangeCsv(logStr);

		// Captured before any client is saved, so end can compare against them.
		int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(context);
		Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();
		logStr = "Pourcentage de batterie avant la création des clients : "+percentBatterieLevelStart+"%\n";
		logStr += "Taille de la base de donnée avant la création des clients : "+getSizeDatabaseDisplay()+"\n";
		onRapportChangeListener.onAddLine(logStr);

		// This check runs after the count and starting state are logged, so those lines appear
		// even when the run is refused.
		if(nombreClient < 0){
			onRapportChangeListener.onChange("Mettre un nombre de client positif\n");
			onRapportChangeListener.onFinish();
			return;
		}

		TaskManager taskManager = new TaskManager();
		taskManager.addTask(new CreateClientsTask(nombreClient));
		taskManager.setOnProgressListener(new TaskManager.OnProgressListener() {
			@Override
			public void onProgress(int i, int i1) {
			}

			@Override
			public void onEnd(boolean success) {
				if(success) {
					// Whole seconds. Runs of 120 s or more are shown in minutes by integer
					// division, so 150 s becomes 2 minutes.
					Long tempTotalClient = (System.currentTimeMillis() - dateDebut) / 1000;

					String logStr = "Temps de creation maximal d'un client (ms);" + tempRefCreation + "\n";
					logStr += "Temps de creation total des clients (s);" + tempTotalClient + "\n";

					onRapportChangeListener.onAddLineCsv(logStr);

					if(tempTotalClient < 120){
						logStr = "La création des " + nombreClient + " clients a pris " + tempTotalClient +" secondes\n";
					}else
						logStr = "La création des " + nombreClient + " clients a pris " + tempTotalClient/60 +" minutes\n";

					onRapportChangeListener.onAddLine(logStr);
					end(context, percentBatterieLevelStart, sizeDatabaseStart, "clients");
				}else{
					onRapportChangeListener.onAddLine("Erreur\n");
					onRapportChangeListener.onFinish();
				}
			}

			@Override
			public void onStartTask(TaskManager.ManagedTask managedTask) {
			}
		});
		taskManager.start();
	}
	
	private class CreateClientsTask extends TaskManager.ManagedTask{
		private Integer nombreClient;

		CreateClientsTask(Integer i){
			nombreClient = i;
		}

		@Override
		protected void call() {
			MakeClients(nombreClient);
		}
	}

	private void MakeClients(Integer nombreClient){
		Long tempDebut;
		tempRefCreation = 0L;
		// A count of 0 skips the loop. The task still ends and reports the timing rows.
		for(int i = 0; i < nombreClient; i++) {
			tempDebut = System.currentTimeMillis();
			LMBClient tempClient = new LMBClient();
			tempClient.setParticular();
			tempClient.setNom("Dupond");
			tempClient.setPrenom("Jean_" + i);
            tempClient.setActif(true);

			tempClient.saveAndSend();

			long duree = System.currentTimeMillis() - tempDebut;
			// The reference changes only on the first client, or when a client takes more than 1.5
			// times the current reference. From 100 ms, 160 ms replaces it but 140 ms does not.
			if (tempRefCreation == 0 || duree > (tempRefCreation * 1.5)) {
				tempRefCreation = duree;
				onRapportChangeListener.onAddLine("Temps de création du client " + i + " : " + tempRefCreation + " millisecondes\n");
			}
			// (i+1)/n reaches 1.0 on the last client.
			onRapportChangeListener.onMajProgression(((float) (i + 1)) / ((float)nombreClient));
		}
	}

}
