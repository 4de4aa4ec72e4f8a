/*
 * Task fragment that fetches the current time from an NTP server and reports it with TASK_ID. The
 * host comes from the system property afv.ntp.host, defaulting to time-a.nist.gov. The request
 * starts as soon as the fragment object is constructed, runs in an AsyncTask, and on completion
 * sends the Date to onSuccess or calls onError with null, then terminates the fragment.
 */
package br.com.midatec.afv.app.horario;

import br.com.midatec.task.TaskFragment;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Date;

public class NetworkTimeTask extends TaskFragment{

    public static final int TASK_ID = 4343;
    private NetTimeTask mTask;
    /**
     * Read once when the class loads, so setting the property later has no effect.
     */
    private static final String TIME_SERVER = System.getProperty("afv.ntp.host", "time-a.nist.gov");

    public NetworkTimeTask() {

        // Starts the request immediately; the listener is read again from the inherited mListener
        // when the result arrives.
        mTask = new NetTimeTask(mListener);
        mTask.execute();
    }

    public static NetworkTimeTask newInstance(){
        return new NetworkTimeTask();
    }

    private class NetTimeTask extends AsyncTask<Void, Void, Date> {

        public NetTimeTask(OnTaskListener onTaskListener) {
            mListener = onTaskListener;
        }

        @Override
        protected Date doInBackground(Void... params) {

            org.apache.commons.net.ntp.NTPUDPClient timeClient = new org.apache.commons.net.ntp.NTPUDPClient();
            // An unanswered request ends after 11 seconds as an IOException, so it reports an error.
            timeClient.setDefaultTimeout(11000);

            try {
                InetAddress inetAddress = InetAddress.getByName(TIME_SERVER);

                // Uses the server's transmit timestamp, converted to milliseconds since the epoch,
                // as the current time.
                long returnTime = timeClient.getTime(inetAddress).getMessage().getTransmitTimeStamp().getTime();

                return new Date(returnTime);

            } catch (IOException e) {
                e.printStackTrace();
                return null;

            } finally {
                timeClient.close();
            }
        }

        @Override
        protected void onPostExecute(Date date) {
            super.onPostExecute(date);

            // A Date gives onSuccess; a null result with a listener gives onError with a null
            // exception. terminate runs in every case.
            if (mListener != null && date != null) {
                mListener.onSuccess(TASK_ID, date);
            }else if (mListener != null) {
                mListener.onError(TASK_ID, null);
            }

            terminate();
        }
    }

}
