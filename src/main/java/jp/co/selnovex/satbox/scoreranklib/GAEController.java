/*
 * Common contract that lets callers start either score request the same way and get a finish
 * callback.
 */
package jp.co.selnovex.satbox.scoreranklib;

import android.app.Activity;

public interface GAEController {
	public void setActivity( Activity activity );
	public Activity getActivity();
	public void setOnFinishListener( HttpCommunicationListener listener );
	public void registScore();
	public void getHighScore();
}
