/*
 * Posts one score to the score server as a URL-encoded form on a background thread. registScore
 * starts the AsyncTask. onPreExecute shows a spinner if an activity is set, and doInBackground
 * sends kindGames, score and name. onPostExecute dismisses the spinner and passes _success to the
 * listener. The values come only from the three-argument constructor; the no-argument one leaves
 * kindGames at -1, score at 0 and name null.
 */
package jp.co.selnovex.satbox.scoreranklib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class RegistScoreController extends AsyncTask<Void,Integer,Boolean> implements GAEController {
	private int _kindGames = -1;
	private long _score = 0;
	private String _name = null;
	private Activity _activity = null;
	private ProgressDialog _progress = null;
	private boolean _success = false;
	private HttpCommunicationListener _listener = null;
	
    public RegistScoreController(){
        super();
    }
    /**
     * コンストラクタ
     * @param kindGames　種別
     * @param score　スコア値
     * @param name　スコアを出した人の情報
     */
    public RegistScoreController(int kindGames, long score, String name ) {
        super();
    	_kindGames = kindGames;
    	_score = score;
    	_name = name;
    }
    
    public void setActivity( Activity activity )
    {
        _activity = activity;
    }

    public Activity getActivity()
    {
    	return _activity;
    }

    public void setOnFinishListener( HttpCommunicationListener listener )
    {
    	_listener = listener;
    }

    /**
     * Empty: this class only registers scores.
     */
    public void getHighScore()
    {
    }

    public void registScore()
    {
        // AsyncTask allows one execute per instance, so each submission needs a new controller.
        execute();
    }

    @Override
    protected Boolean doInBackground( Void... params )
    {
    	_success = false;
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        formParams.add(new BasicNameValuePair("kindGames", Integer.toString(_kindGames)));
        formParams.add(new BasicNameValuePair("score", Long.toString(_score)));
        formParams.add(new BasicNameValuePair("name", _name ));
        try {
            HttpPost httpPost = new HttpPost("http://scoreboard.example/");
            // UTF-8 encoding keeps non-ASCII player names intact in the form body.
            httpPost.setEntity( new UrlEncodedFormEntity( formParams, "UTF-8" ));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // The response is not inspected: any HTTP status counts as success once execute
            // returns.
            httpClient.execute( httpPost );
            httpClient.getConnectionManager().shutdown();
            _success = true;
        } catch( Exception e ) {
        	// On any exception, _success keeps the false set at the start of this method.
        	return false;
        }
        return true;
    }

    @Override
    protected void onPreExecute()
    {
        if( _activity != null )
        {
        	_progress = new ProgressDialog( _activity );
        	_progress.setTitle("");
        	_progress.setMessage("");
        	_progress.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        	_progress.show();
        }
    }

    @Override
    protected void onPostExecute( Boolean result )
    {
        if( _progress != null )
        {
            _progress.dismiss();
            _progress = null;
        }
        if( _listener != null )
        {
            // _success matches the value doInBackground returned.
            _listener.onFinish( _success );
        }
    }
}
