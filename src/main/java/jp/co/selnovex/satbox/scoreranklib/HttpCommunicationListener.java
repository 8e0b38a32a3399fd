package jp.co.selnovex.satbox.scoreranklib;

/**
 * Told on the UI thread when a score task has finished.
 */
public interface HttpCommunicationListener {
	public void onFinish( boolean success );
}
