/*
 * Plain data record for one article, with public fields only.
 */
package mobi.quadelia.model;

/**
 * 资讯、评测或攻略文章
 */
public class Article {
	public int id;
	public int attention;
	public String title;
	public String content;
	public String time;
	public String iconUrl;
}
