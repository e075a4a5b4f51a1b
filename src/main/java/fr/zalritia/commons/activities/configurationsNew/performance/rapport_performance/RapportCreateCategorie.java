/*
 * Measures the time taken to create a tree of test categories, with a given total spread over a
 * given number of levels, and reports through the inherited listener. generateCategories logs the
 * counts, the starting battery level and the database size, then runs one CreateCategorieTask on a
 * TaskManager. Its call creates categories level by level in MakeCategories, and each level's
 * parents are read back from the database. When all levels are created, it triggers
 * CategArticleUtils.recalculerTout. onEnd writes the timing rows from tempRefCreation and
 * dateDebut, then calls end.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RapportCreateCategorie extends RapportPerformance {

	private Integer nombreCategorie;
	private Integer nombreNiveau;
	private Long tempRefCreation = 0L;
	private Long dateDebut;
	private Context context;

	public RapportCreateCategorie(Context context){
		this.context = context;
	}

	@Override
	public void start() {
		generateCategories();
	}

	@Override
	public String getTitle() {
		return "Création de " + nombreCategorie + " categories";
	}

	@Override
	public String getCsvVide() {
		return "Nombre total de categories;0\nNombre total de niveaux;0\nTemps de creation maximal d'une categorie (ms);0\nTemps de creation total des categories (s);0\nPourcentage de batterie utilise;0\n"
				+ "Taille de la base de donnee utilisee (Kb);0\n";
	}

	@Override
	public RapportPerformance setParam(Object... p) {
		// Both arguments must be Integers, with categories >= levels. (10, 3) is kept, while (2,
		// 3) falls back to 0 and 0 and prints a stack trace. This keeps getListNbrCategByLevel
		// from returning null.
		if(p.length>1 && (
				p[0] instanceof Integer
				&& p[1] instanceof  Integer
						&& (int) p[0] >= (int) p[1]
		)){
			nombreCategorie = (int) p[0];
			nombreNiveau = (int) p[1];

		}else {
			nombreCategorie = 0;
			nombreNiveau = 0;
			new Exception("paramètres incorrect").printStackTrace();
		}
		return this;
	}

	private void generateCategories(){

		// Without a listener, nothing is logged and no category is created.
		if(onRapportChangeListener == null)
			return;

		dateDebut = System.currentTimeMillis();

		String logStr = "Nombre total de categories;"+nombreCategorie+"\n";
		logStr += "Nombre total de niveaux;" + nombreNiveau+"\n";

		onRapportChangeListener.onChangeCsv(logStr);

		int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(context);
		Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();
		logStr = "Pourcentage de batterie avant la création des categories : "+percentBatterieLevelStart+"%\n";
		logStr += "Taille de la base de donnée avant la création des categories : "+getSizeDatabaseDisplay()+"\n";
		onRapportChangeListener.onAddLine(logStr);

		// This check runs after the counts and starting state are logged, so those lines appear
		// even when the run is refused.
		if(nombreCategorie < 0){
			onRapportChangeListener.onChange("Mettre un nombre de categorie positif\n");
			onRapportChangeListener.onFinish();
			return;
		}

		TaskManager taskManager = new TaskManager();
		taskManager.addTask(new CreateCategorieTask(nombreCategorie, nombreNiveau));
		taskManager.setOnProgressListener(new TaskManager.OnProgressListener() {
			@Override
			public void onProgress(int i, int i1) {
			}

			@Override
			public void onEnd(boolean success) {
				if(success) {
					// Whole seconds. Runs of 120 s or more are shown in minutes by integer
					// division, so 130 s becomes 2 minutes.
					Long tempTotalCategorie = (System.currentTimeMillis() - dateDebut) / 1000;

					String logStr = "Temps de creation maximal d'une categorie (ms);" + tempRefCreation + "\n";
					logStr += "Temps de creation total des categories (s);" + tempTotalCategorie + "\n";

					onRapportChangeListener.onAddLineCsv(logStr);

					if(tempTotalCategorie < 120) {
						logStr = "La création des " + nombreCategorie + " categories a pris " + tempTotalCategorie + " secondes\n";
					}else {
						logStr = "La création des " + nombreCategorie + " categories a pris " + tempTotalCategorie/60 + " minutes\n";
					}
					onRapportChangeListener.onAddLine(logStr);
					end(context, percentBatterieLevelStart, sizeDatabaseStart, "categories");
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
	
	private class CreateCategorieTask extends TaskManager.ManagedTask{
		private Integer nombreCategorie;
		Integer nombreNiveau;

		CreateCategorieTask(Integer categ, Integer niv){
			nombreCategorie = categ;
			nombreNiveau = niv;
		}

		@Override
		protected void call() {
			MakeCategories(nombreCategorie, nombreNiveau);
		}
	}
	
	private void MakeCategories(Integer nombreCategorie, Integer nombreNiveau){
		Long tempDebut;
		tempRefCreation = 0L;
		int randomStuff =0;
		Random rand = new Random();
		List<LMBCategArticle> parents;

		int num = 0;
		// One entry per level, each at least 1, and the entries sum to nombreCategorie.
		List<Integer> listNbrCategByLevel = getListNbrCategByLevel(nombreCategorie, nombreNiveau);
		for(int currentLevel = 0 ; currentLevel < listNbrCategByLevel.size() ; currentLevel++){

			// Level 0 needs no parents. Every other level queries the active categories whose
			// profondeur is the previous level, after that level has been saved.
			if(currentLevel != 0) {
				parents = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, "actif != 'false' AND actif != 0 AND profondeur = " + (currentLevel - 1)));
				// The method logs and returns here. The remaining levels and the final
				// recalculation are skipped.
				if (parents.size() == 0) {
					onRapportChangeListener.onAddLine("Impossible de créer des catégories enfant : pas de catégories parent\n");
					return;
				}
			}else{
				parents = new ArrayList<>();
			}

			for(int i = 0 ; i < listNbrCategByLevel.get(currentLevel) ; i++ ){
				tempDebut = System.currentTimeMillis();
				LMBCategArticle newCateg = new LMBCategArticle();
				newCateg.setLibelle("Categorie_"+i+"-Niveau_"+currentLevel);

				if(currentLevel == 0) {
					// -1L is used as the parent of every top-level category.
					newCateg.setCategParent(-1L);
				}else{
					// Picks a random parent from the previous level, using the same float-to-index
					// scaling as the other reports.
					randomStuff = (int) Math.floor(rand.nextFloat() * parents.size());
					if(randomStuff > parents.size())
						randomStuff = randomStuff-1;
					newCateg.setCategParent(parents.get(randomStuff).getKeyValue());
				}

				// Tree bounds are left at -1 for every new category. recalculerTout runs once,
				// after all levels.
				newCateg.setArbreGauche(-1);
				newCateg.setArbreDroit(-1);

				newCateg.setActif(true);

				// Counts across all levels. The log and the progress ratio use it, not the
				// per-level index i.
				num++;

				newCateg.saveAndSend();

				long duree = System.currentTimeMillis()-tempDebut;
				// Same reference rule as the other reports: a category must take more than 1.5
				// times the current reference to replace it.
				if(tempRefCreation == 0 || duree > (tempRefCreation * 1.5)){
					tempRefCreation = duree;
					onRapportChangeListener.onAddLine("Temps de création de la categorie "+ num +" : " + tempRefCreation + " millisecondes\n");
				}
				// Because the level counts sum to nombreCategorie, the last category gives 1.0.
				onRapportChangeListener.onMajProgression(( (float)(num) / (float)nombreCategorie ));
			}
		}
		// Called once after every level is created. Both of its listener callbacks do nothing.
		CategArticleUtils.recalculerTout(new CategArticleUtils.taskListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onEnded() {

			}
		});
	}
	
	/**
	 * Returns null when there are more levels than categories. Otherwise each level starts at 1,
	 * and 1 is added to a randomly chosen level until the sum reaches the target. For 5 categories
	 * on 2 levels, [1,1] gets three random increments, for example [3,2]. For 0 and 0, the list is
	 * empty.
	 */
	private static List<Integer> getListNbrCategByLevel(int nbCategToGenerate, int nbLevels){
		if(nbLevels > nbCategToGenerate)
			return null;

		List<Integer> listNbrCategByLevel = new ArrayList<>();
		for(int i = 0 ; i < nbLevels ; i++)
			listNbrCategByLevel.add(i, 1);

		int randomStuff;
		Random rand = new Random();
		Integer temp;
		while(Maths.getSumInt(listNbrCategByLevel) < nbCategToGenerate) {
			randomStuff = (int) Math.floor(rand.nextFloat() * nbLevels);
			temp = listNbrCategByLevel.get(randomStuff);
			if(temp != null){
				// Removing and re-adding at the same index replaces the count and keeps the level
				// order.
				listNbrCategByLevel.remove(randomStuff);
				listNbrCategByLevel.add(randomStuff, temp + 1);
			}
		}
		return listNbrCategByLevel;

	}
}
