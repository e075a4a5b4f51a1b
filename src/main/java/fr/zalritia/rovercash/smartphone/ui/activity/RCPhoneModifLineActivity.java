/*
 * Line-edit phone screen built on the shared PhoneModifLineActivity, with checkOptions always
 * returning false.
 */
package fr.zalritia.rovercash.smartphone.ui.activity;

import fr.zalritia.commons.activities.phone.AbstractPhoneModifLineActivity;

public class RCPhoneModifLineActivity extends AbstractPhoneModifLineActivity.PhoneModifLineActivity {

    @Override
    protected boolean checkOptions() {
        return false;
    }
}
