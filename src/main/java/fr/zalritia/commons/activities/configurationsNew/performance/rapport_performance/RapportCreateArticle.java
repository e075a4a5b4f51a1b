/*
 * Measures how long the app takes to create a given number of test articles, and reports the
 * result through the inherited change listener. setParam stores the count. start logs the CSV
 * count, the starting battery level and the database size, then queues one CreateArticleTask on a
 * TaskManager. That task runs MakeArticles, which saves each article in turn, keeps a reference
 * creation time in tempRefCreation and reports progress. onEnd reads tempRefCreation and dateDebut
 * to write the timing rows, then calls end with the starting measures.
 */
package fr.zalritia.commons.activities.configurationsNew.performance.rapport_performance;

import android.content.Context;

import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.task.TaskManager;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.InfosDeviceUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RapportCreateArticle extends RapportPerformance {
	
	/**
	 * Set only by setParam, and 0 when the parameters are rejected. It must be set before start,
	 * because the negative check unboxes it.
	 */
	private Integer nombreArticle;
	/**
	 * Reference creation time in ms. MakeArticles writes it and onEnd reads it for the "maximal"
	 * CSV row.
	 */
	private Long tempRefCreation = 0L;
	/**
	 * Start of the whole run, taken before any logging. onEnd uses it for the total duration.
	 */
	private Long dateDebut;
	private Context context;

	public RapportCreateArticle(Context context) {
		this.context = context;
	}

	@Override
	public void start() {
		generateArticles();
	}
	
	@Override
	public String getTitle() {
		return "Création de " + nombreArticle + " articles";
	}

	@Override
	public String getCsvVide() {
		// Uses the same keys as the rows written during a run, each with 0, for a report that has
		// no results.
		return "Nombre total d'articles;0\nTemps de creation maximal d'un article (ms);0\nTemps de creation total des articles (s);0\n"
				+ "Pourcentage de batterie utilise;0\n"
				+ "Taille de la base de donnee utilisee (Kb);0\n";
	}

	@Override
	public RapportPerformance setParam(Object... p) {
		// Only an Integer first argument is accepted. Anything else, including no arguments, sets
		// the count to 0 and prints a stack trace without throwing. It returns this either way so
		// calls can chain.
		if(p.length>0 && p[0] instanceof Integer){
			nombreArticle = (int) p[0];
			return this;
		}

		nombreArticle = 0;
		new Exception("paramètres incorrect").printStackTrace();
		return this;
	}


	private void generateArticles(){

		// Without a listener, nothing is logged and no article is created.
		if(onRapportChangeListener == null)
			return;

		dateDebut = System.currentTimeMillis();

		String logStr = "Nombre total d'articles;"+nombreArticle+"\n";

		onRapportChangeListener.onChangeCsv(logStr);

		// Battery level and database size are captured before any article is saved, so end can
		// compare against them.
		int percentBatterieLevelStart = InfosDeviceUtils.getPercentBatterieLevel(context);
		Long sizeDatabaseStart = LMBDatabase.getSizeDatabase();
		logStr = "Pourcentage de batterie avant la création des articles : "+percentBatterieLevelStart+"%\n";
		logStr += "Taille de la base de donnée avant la création des articles : "+getSizeDatabaseDisplay()+"\n";
		onRapportChangeListener.onAddLine(logStr);

		// This check runs after the count and starting state are logged, so those lines appear
		// even when the run is refused.
		if(nombreArticle < 0){
			onRapportChangeListener.onChange("Mettre un nombre d'article positif\n");
			onRapportChangeListener.onFinish();
			return;
		}

		TaskManager taskManager = new TaskManager();
		taskManager.addTask(new CreateArticleTask(nombreArticle));
		taskManager.setOnProgressListener(new TaskManager.OnProgressListener() {
			@Override
			public void onProgress(int i, int i1) {
			}

			@Override
			public void onEnd(boolean success) {
				if(success) {
					// Whole seconds by integer division. For example, 185000 ms gives 185 s; that
					// is not under 120, so it is shown as 185/60 = 3 minutes.
					Long tempTotalArticle = (System.currentTimeMillis() - dateDebut) / 1000;

					String logStr = "Temps de creation maximal d'un article (ms);" + tempRefCreation + "\n";
					logStr += "Temps de creation total des articles (s);" + tempTotalArticle + "\n";

					onRapportChangeListener.onAddLineCsv(logStr);

					if(tempTotalArticle < 120) {
						logStr = "La création des " + nombreArticle + " articles a pris " + tempTotalArticle + " secondes\n";
					}else {
						logStr = "La création des " + nombreArticle + " articles a pris " + tempTotalArticle/60 + " minutes\n";
					}
					onRapportChangeListener.onAddLine(logStr);

					end(context, percentBatterieLevelStart, sizeDatabaseStart, "articles");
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
	
	private class CreateArticleTask extends TaskManager.ManagedTask{

		Integer nombreArticle;

		CreateArticleTask(Integer i){
			nombreArticle = i;
		}

		@Override
		protected void call() {
			MakeArticles(nombreArticle);
		}
	}

	private void MakeArticles(Integer nombreArticle){
		Long tempDebut;
		tempRefCreation = 0L;
		int randomStuff =0;
		Random rand = new Random();
		// Numbering starts at the count returned for articles. With 40 rows, the first article
		// gets label "Article 40", barcode "40" and reference "REF40".
		Long lastId = QueryExecutor.getCountOf("articles", "");

		List<Long> categIds = QueryExecutor.rawSelectLongs("SELECT id_catalogue_categorie FROM catalogue_categories WHERE actif != 'false' AND actif != 0");

		// With no active category, the run stops here, since every article needs one.
		if(categIds.size() == 0) {
			onRapportChangeListener.onAddLine("Impossible de créer des articles : pas de catégories\n");
			onRapportChangeListener.onFinish();
			return;
		}

		// One tarif instance, built from the current tarif id, is attached to every article in the
		// loop.
		ArticleTarif tarif = new ArticleTarif(DocHolder.getInstance().getCurrentIdTarif(), BigDecimal.ONE, BigDecimal.ONE, new ArrayList<>());

		for(int i = 0; i < nombreArticle; i++) {
			tempDebut = System.currentTimeMillis();
			LMBArticle tempArticle = new LMBArticle();
			tempArticle.setLibelle("Article " + lastId);
			// nextFloat is in [0,1), so scaling it by the list size gives an index. For example,
			// 0.9 with 4 categories yields 3.
			randomStuff = (int) Math.floor(rand.nextFloat() * categIds.size());
			tempArticle.setData("id_catalogue_categorie", categIds.get(randomStuff));
			tempArticle.setCodeBarre1(GetterUtil.getString(lastId));
			tempArticle.setReference1("REF"+ lastId);
			tempArticle.setPuHT(BigDecimal.ONE);
			tempArticle.upsertTVA(new LMBTaxe());

			tempArticle.putArticleTarif(tarif);

			tempArticle.saveAndSend();
			lastId++;
			long duree = System.currentTimeMillis() - tempDebut;
			// A new reference is kept only for the first article, or when an article takes more
			// than 1.5 times the current reference. From 100 ms, 160 ms replaces it but 140 ms
			// does not. Each new reference is logged.
			if (tempRefCreation == 0 || duree > (tempRefCreation * 1.5)) {
				tempRefCreation = duree;
				onRapportChangeListener.onAddLine("Temps de création de l'article " + i + " : " + tempRefCreation + " millisecondes\n");
			}
			// (i+1)/n reaches 1.0 on the last article.
			onRapportChangeListener.onMajProgression(((float) (i + 1)) / ((float)nombreArticle));
		}
	}
}
