package jp.co.selnovex.satbox.scoreranklib;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The library's example, run by `mvn -q test -Dtest=ScoreRankExample` while stubs/ScoreServer.java
 * runs: registers three scores for game kind 7, then fetches and prints that game's ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class ScoreRankExample {
	@Test
	public void registerThenFetch() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] names = { "Aoi", "Ren", "Yui" };
		long[] scores = { 1200, 3400, 2300 };
		for( int i=0; i<names.length; i++ ) {
			RegistScoreController regist = new RegistScoreController(7, scores[i], names[i]);
			regist.setActivity(activity);
			System.out.println("registScore " + names[i] + " " + scores[i] + ": " + ScoreControllerTest.run(regist, true));
		}

		GetScoreController get = new GetScoreController(7);
		get.setActivity(activity);
		System.out.println("getHighScore: " + ScoreControllerTest.run(get, false));
		if( get.getHighScoreList() != null ) {
			for( Score score : get.getHighScoreList() ) {
				System.out.println((score.getId() + 1) + ". " + score.getName() + " " + score.getScore() + " " + score.getDate());
			}
		}
	}
}
