package custom.online.adslib;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Headless retained fragment that runs one ListRequestTask per instance. At most one exists per
 * activity, under TASK_TAG.
 */
public class TaskFragment extends Fragment {

     private ListRequestTask mTask;
    AddDialogFragment.OnDialogClickListener onDialogClickListener;


    public static String TASK_TAG = "MY_ADS_TASK_FRAGMENT";

    public static void StartAddRequest(FragmentActivity activity,AddDialogFragment.OnDialogClickListener onDialogClickListener){

        FragmentManager fm = activity.getSupportFragmentManager();
        TaskFragment mTaskFragment = (TaskFragment) fm.findFragmentByTag(TASK_TAG);

        // When a fragment with this tag already exists, the call does nothing and its listener is
        // not applied.
        if (mTaskFragment == null) {
            mTaskFragment = new TaskFragment();
            // Set before the add commits, so onCreate can hand it to the task.
            mTaskFragment.onDialogClickListener = onDialogClickListener;
            activity.getSupportFragmentManager().beginTransaction().add(mTaskFragment, TASK_TAG).commit();
        }
    }
    public static void StartAddRequest(FragmentActivity activity){

        FragmentManager fm = activity.getSupportFragmentManager();
        TaskFragment mTaskFragment = (TaskFragment) fm.findFragmentByTag(TASK_TAG);

        // Without a listener the task still runs, but its failures are not reported.
        if (mTaskFragment == null) {
            mTaskFragment = new TaskFragment();
            activity.getSupportFragmentManager().beginTransaction().add(mTaskFragment, TASK_TAG).commit();
        }
    }


    // Interface to communicate with the activity
    interface TaskCallbacks {
        void onPreExecute();
        void onProgressUpdate(int percent);
        void onPostExecute();
        void onCancelled();
    }

    private TaskCallbacks mCallbacks;

    public TaskFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        // On the first attach mTask is still null, because onCreate runs after onAttach.
        super.onAttach(activity);
        if (mTask != null) mTask.ctx = activity; // retained across rotation: show the ad on the new activity
    }

    /**
     * This method is called once by the Android framework when this fragment is
     * first created. As this fragment has been created without a UI and the
     * retain property set to true, the same instance will be reused when the
     * Activity is recreated.
     *
     * @see Fragment#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this instance so it isn't destroyed when the activity
        // changes configuration.
        setRetainInstance(true);

        // Create and execute the background task.
        mTask = new ListRequestTask(getActivity());
        mTask.onDialogClickListener = onDialogClickListener;
        // Because the instance is retained, onCreate and this request run only once, even across
        // rotations.
        mTask.execute();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    public static TaskFragment newInstance() {
        TaskFragment fragment = new TaskFragment();
        return fragment;
    }

}
