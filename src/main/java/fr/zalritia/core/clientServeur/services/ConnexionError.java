/*
 * Lists the connection failure kinds, each carrying a string resource id for the message shown to
 * the user. The field initializer sets R.string.error, then the one-argument constructor replaces
 * it, so constants declared without an argument keep the generic message. PadConnexionProcess
 * passes this id on through its listener's onError.
 */
package fr.zalritia.core.clientServeur.services;

import fr.zalritia.core.R;

public enum ConnexionError {

	MASTER_OFF (R.string.connexion_error_master_off),
	UNABLE_TO_PING(R.string.connexion_error_unable_to_ping),
	UNABLE_TO_CONNECT(R.string.connexion_error_unable_to_connect_host),
	NOT_EXPECTED_MESSAGE,
	MALFORMED_IP_ADDRESS(R.string.connexion_error_malformed_ip_address),
	NO_RESPONSE_FROM_MASTER(R.string.connexion_error_no_response_from_master),
	MASTER_HAD_PROBLEM(R.string.connexion_error_master_had_problem),
	PAD_UNREGISTERED(R.string.connexion_error_pad_unregistered),
	VERY_BAD_WIFI(R.string.connexion_error_very_bad_wifi),
	PORT_ALREADY_USED(R.string.connexion_port_elready__used),
	CONNEXION_NO_MASTER_DETECTED(R.string.connexion_error_no_master_detected),
	SLAVE_PORT_NOT_INITIALIZED,
	UNKNOWN_1,
	UNKNOWN_2,
	UNKNOWN_4,
	UNKNOWN_6,
	INCOMPATIBLES_VERSION(R.string.connexion_error_version_incompatibles),
	UNKNOWN_9,
	UNKNOWN_10,
	UNKNOWN_11,
	UNKNOWN_12(R.string.connexion_error_wrong_ip),
	UNKNOWN_13,
	UNKNOWN_14,
	UNKNOWN_15,
	UNKNOWN_16,
	;

	/**
	 * Assigned before either constructor body runs, which is why the no-argument constructor can
	 * leave it unset.
	 */
	public int resid = R.string.error;

	ConnexionError(){
	}

	ConnexionError(int resid){
		this.resid = resid;
	}
}
