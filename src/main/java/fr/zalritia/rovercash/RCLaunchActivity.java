package fr.zalritia.rovercash;

import fr.zalritia.commons.activities.launch.LaunchActivity;

/**
 * Application point d'entrée Rovercash.
 *
 */
public class RCLaunchActivity extends LaunchActivity {

}
