/*
 * Lifecycle hooks forwarded to onboarding screens; each default does nothing.
 */
package fr.zalritia.commons.activities.launch;

public interface OnBoardingActivityListener {

	default void onResume(){ }
	default void onPause(){ }
	default void onBackPressed(){ }

}
