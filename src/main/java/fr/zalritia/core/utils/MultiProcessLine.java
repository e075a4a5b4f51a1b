/*
 * Pairs a label with a launch callback and a state that starts at PAUSE; launchProcess only hands
 * the caller's ProcessCallback to that launch callback, and nothing here changes state afterward,
 * so the owner must update it.
 */
package fr.zalritia.core.utils;

public class MultiProcessLine {

    public interface OnProcessLaunched{
        void onLaunchProcess(ProcessCallback procesCallback);
    }

    public interface ProcessCallback{
        void onSuccess();
        void onSuccessAndWait();
        void onFailed(String raison, boolean retry);
    }

    public enum ProcessState{
        PAUSE,
        LAUNCHED,
        OK,
        FAILED
    };

    public String lib;
    public OnProcessLaunched onProcessLaunched;
    public ProcessState state;

    public MultiProcessLine(String lib, OnProcessLaunched processLaunched){
        this.lib = lib;
        this.state = ProcessState.PAUSE;
        this.onProcessLaunched = processLaunched;
    }

    public void launchProcess(ProcessCallback processCallback){
        this.onProcessLaunched.onLaunchProcess(processCallback);
    }
}
