/*
 * Fetches a ranked high-score list from the score server on a background thread and parses it into
 * Score objects. getHighScore starts the AsyncTask. onPreExecute shows a spinner when an activity
 * is set, and doInBackground builds the query from _kindGames, _rank and _reverse and reads the
 * JSON body. createHighScoreList fills _scoreList and sets _success, and onPostExecute dismisses
 * the spinner and reports _success to the listener. Set the activity, listener, rank and order
 * before getHighScore, and read getHighScoreList only after onFinish.
 */
package jp.co.selnovex.satbox.scoreranklib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetScoreController extends AsyncTask<Void,Integer,Boolean> implements GAEController {
	/**
	 * _id through _version hold the entry being parsed and are overwritten for each JSON element,
	 * so _kindGames ends up holding the last entry's value.
	 */
	private long _id = 0;
	private int _kindGames = -1;
	private long _score = 0;
	private Date _date = null;
	private String _name = null;
	private String _version = null;
	private Activity _activity = null;
	private ProgressDialog _progress = null;
	private List<Score> _scoreList = null;
	private boolean _success = false;
	private HttpCommunicationListener _listener = null;
	/**
	 * Number of scores requested; both constructors set it to 10.
	 */
	private int _rank;
	/**
	 * When true, the query gets a bare reverse flag.
	 */
	private boolean _reverse = false;
	
    public GetScoreController(){
        super();
        _rank = 10;
    }
    /**
     * コンストラクタ
     * @param kindGames　依頼するゲーム種類
     */
    public GetScoreController(int kindGames){
        super();
    	_kindGames = kindGames;
        _rank = 10;
    }

    public Activity getActivity() {
        return _activity;
    }

    public void setOnFinishListener(HttpCommunicationListener listener) {
    	_listener = listener;
    }

    /**
     * AsyncTask runs once per instance, so a second call on the same object throws
     * IllegalStateException.
     */
    public void getHighScore() {
        execute();
    }

    /**
     * Empty: this class only reads scores.
     */
    public void registScore() {
    	
    }

    public void setActivity(Activity activity) {
        _activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean successful = false;
    	DefaultHttpClient httpClient = null;
    	HttpGet httpGet = null;
    	HttpResponse response = null;
    	StringBuffer url = new StringBuffer();
    	BufferedReader reader = null;
    	
    	try{
    		httpClient = new DefaultHttpClient();
    		
    		// For kindGames 3, rank 10 and reverse set, the query ends in
    		// scorerank?kindGames=3&format=json&rank=10&reverse.
    		url.append("http://scoreboard.example/");
    		url.append("scorerank?kindGames=");
    		url.append(Integer.toString(_kindGames));
    		url.append("&format=json&rank=");
    		url.append(Integer.toString(_rank));
    		if( _reverse ) {
    			url.append("&reverse");
    		}
    		Log.d("ScoreRankSample", url.toString());
    		httpGet = new HttpGet( url.toString() );
    		response = httpClient.execute(httpGet);
    		// Any status below 400 is read as a body; 4xx and 5xx responses leave successful false
    		// without parsing.
    		if (response.getStatusLine().getStatusCode() < 400) {
    			reader = new BufferedReader(
    						new InputStreamReader(response.getEntity().getContent(), "UTF-8")
    					);
    			StringBuilder strBuilder = new StringBuilder();
    			String line = null;
    			// readLine drops line breaks, which JSON parsing does not need.
    			while ((line = reader.readLine()) != null) {
    				strBuilder.append(line );
    			}
    			createHighScoreList( strBuilder.toString() );
    			successful = true;
    		}
    	} catch (Exception e) {
    		// Network, stream and date-parse failures all land here and leave successful false.
    		Log.d("ScoreRankSample", e.toString() );
    	} finally {
    		// Shutting the client down closes its connection, and with it the reader's stream.
    		httpClient.getConnectionManager().shutdown();
    	}
        // This value reaches onPostExecute as result, but the listener is given _success instead.
        return successful;
    }

    @Override
    protected void onPreExecute() {
        // Without an activity no dialog is created, and onPostExecute then has nothing to dismiss.
        if( _activity != null ) {
        	_progress  = new ProgressDialog(_activity);
        	_progress.setTitle("");
        	_progress.setMessage("");
        	_progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	_progress.show();
        }
    }

    @Override
    protected void onPostExecute(Boolean result ) {
        if( _progress != null ) {
        	_progress.dismiss();
        	_progress = null;
        }
        // _success is true only when at least one entry was parsed, so an empty HighScore array
        // reports false even though the request succeeded.
        if( _listener != null ) {
            _listener.onFinish(_success);
        }
    }
    
    /**
     * The same list object is cleared and refilled on each call, so a reference already taken from
     * getHighScoreList sees the new contents.
     */
    public void createHighScoreList( String data ) {
        if( _scoreList == null ) {
        	_scoreList = new ArrayList<Score>();
        } else {
        	_scoreList.clear();
        }
        _success = false;
    	try {
			// Expects an object whose HighScore array holds entries with kindGames, name, score,
			// date and an optional version; a missing key stops parsing at that entry and keeps
			// those added before it.
			JSONObject json = new JSONObject( data );
			Log.d("ScoreRankSample", data );
			JSONArray list = json.getJSONArray( "HighScore" );
			for( int i=0; i<list.length(); i++ ) {
				JSONObject obj = list.getJSONObject(i);
				// _id is the zero-based position in the server's order.
				_id = i;
				_kindGames = obj.getInt("kindGames");
				_name = obj.getString("name");
				_score = obj.getLong("score");
				// The date string goes through Date's legacy text parser; an unparseable value
				// throws IllegalArgumentException, which is not caught here but is caught in
				// doInBackground.
				_date = new Date( obj.getString("date") );
				if( obj.has("version") ) {
					_version = obj.getString("version");
				} else {
					// Entries without a version get an empty string rather than null.
					_version = "";
				}
				_scoreList.add( new Score(_id, _kindGames, _score, _date, _name, _version ));
				_success = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    /**
     * スコアの配列を取得する
     * @return スコアのArrayList
     */
    public List<Score> getHighScoreList(){
        // Null until the first response has been parsed.
        return _scoreList;
    }
    /**
     * 取得するスコア数を設定する
     * @param rank
     */
    public void setRank( int rank ) {
    	_rank = rank;
    }
    /**
     * 取得するスコア数を返す
     * @return 取得するスコア数
     */
    public int getRank() {
    	return _rank;
    }
    /**
     * スコアの逆順にするか設定する
     * @param scoreReverse
     */
    public void setReverse( boolean scoreReverse ) {
    	_reverse = scoreReverse;
    }
    /**
     * スコアの逆順かどうかを返す
     * @return スコアが逆順かどうか
     */
    public boolean getReverse() {
    	return _reverse;
    }
}
