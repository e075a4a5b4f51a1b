/*
 * Defines the contract for one app-health check: report an AppHealthState, and repair with an
 * element of type I.
 */
package fr.zalritia.core.appHealth;

public abstract class AppHealthComposite<I> {

    public abstract AppHealthState getHealthState();

    public abstract void repair(I element);

    public interface HealthRepairListener {

        void displayMessage(String message);

        void onSuccess();

        void onFail();

    }
}
