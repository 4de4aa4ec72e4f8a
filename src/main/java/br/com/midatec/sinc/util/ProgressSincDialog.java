/*
 * Modal dialog fragment with two progress bars, one for the current task and one for the whole
 * run, each with an info text and a percent label. onCreateView binds the widgets, so
 * updateTaskProgress and updateTotalProgress only work once the view exists. Both read a Progress
 * whose value is measured against a maximum of 100.
 */
package br.com.midatec.sinc.util;

import br.com.midatec.afv.R;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import br.com.midatec.task.Progress;
import br.com.midatec.util.DialogLoadFragment;
import br.com.midatec.util.FormatUtil;

public class ProgressSincDialog extends DialogLoadFragment {

    public static final String TAG = "PROGRES_DIALOG";

    private TextView mTextTaskInfo;
    private TextView mTextTotalInfo;
    private TextView mTextTaskPercent;
    private TextView mTextTotalPercent;
    private ProgressBar mTaskProgress;
    private ProgressBar mTotalProgress;

    public static ProgressSincDialog newInstance() {
        return new ProgressSincDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_sinc_dialog,  container);

        mTotalProgress = rootView.findViewById(R.id.txt_progress_total);
        mTextTotalInfo = rootView.findViewById(R.id.txt_total_info);
        mTextTotalPercent = rootView.findViewById(R.id.txt_total_percent);

        mTaskProgress = rootView.findViewById(R.id.txt_task_progress);
        mTextTaskInfo = rootView.findViewById(R.id.txt_task_info);
        mTextTaskPercent = rootView.findViewById(R.id.txt_task_percent);

        // With 100 as the maximum, a Progress value of 45 fills 45% of the bar and matches the
        // percent label built from the same number.
        mTaskProgress.setMax(100);
        mTotalProgress.setMax(100);

        // Back press and taps outside cannot close the dialog, so it stays until code dismisses
        // it.
        setCancelable(false);
        return rootView;
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("=====", "????");
        Log.e("=====", "????");
        Log.e("=====", "????");
    }

    @Override
    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    /**
     * Uses the widgets bound in onCreateView; if called before the view is created they are still
     * null and this throws.
     */
    public void updateTaskProgress(Progress progress){
        mTaskProgress.setProgress(progress.getmProgress());
        mTextTaskInfo.setText(progress.getmInfo());
        mTextTaskPercent.setText(FormatUtil.toPercent(progress.getmProgress()));
    }

    /**
     * Same steps as updateTaskProgress, applied to the overall bar and its labels.
     */
    public void updateTotalProgress(Progress progress){
        mTotalProgress.setProgress(progress.getmProgress());
        mTextTotalInfo.setText(progress.getmInfo());
        mTextTotalPercent.setText(FormatUtil.toPercent(progress.getmProgress()));
    }

}
