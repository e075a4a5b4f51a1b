package fr.zalritia.core;

/**
 * Represente le resultat d'une tache.<br/>
 * S'il s'agit d'une erreur, le msgError peut être mis à jour. L'intérêt est que puisse savoir ce message ailleurs, par exemple pour pouvoir l'afficher dans un Toast
 */
public class TaskResult {
	public boolean ok;
	public String msgError;

	/**
	 * The default is success with no message; the other constructor marks failure.
	 */
	public TaskResult() {
		ok = true;
	}

	public TaskResult(String msgError) {
		ok = false;
		this.msgError = msgError;
	}

}
