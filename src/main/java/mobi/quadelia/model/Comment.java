/*
 * Plain data record for one comment, with public fields only.
 */
package mobi.quadelia.model;

/**
 * 游戏或文章的一条评论
 */
public class Comment {
	public String userName;
	public String content;
	public String time;
	public String imageUrl;
	/** 评分 1-5 */
	public int grade;
}
