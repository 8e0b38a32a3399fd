package jp.co.selnovex.satbox.scoreranklib;

import java.util.Date;

/**
 * One entry of a ranking, as read back by GetScoreController.
 */
public class Score {
	private long _id = 0;
	private int _kindGames = -1;
	private long _score = 0;
	private Date _date = null;
	private String _name = null;
	private String _version = null;

    /**
     * @param id 返信の中の順位 (0から)
     * @param kindGames ゲーム種類
     * @param score スコア値
     * @param date 登録日時
     * @param name スコアを出した人の情報
     * @param version バージョン
     */
    public Score(long id, int kindGames, long score, Date date, String name, String version) {
    	_id = id;
    	_kindGames = kindGames;
    	_score = score;
    	_date = date;
    	_name = name;
    	_version = version;
    }

    public long getId() {
    	return _id;
    }

    public int getKindGames() {
    	return _kindGames;
    }

    public long getScore() {
    	return _score;
    }

    public Date getDate() {
    	return _date;
    }

    public String getName() {
    	return _name;
    }

    public String getVersion() {
    	return _version;
    }
}
