/*
 * Plain data holder for a download category, its clients and their total downloads.
 */
package mitaza.entity;

import java.util.List;

public class DownloadIntro {
	//分类
	public String downloadCate;
	//分类下的客户端列表
	public List<DownloadedClient> client;
	//分类下下载总数
	public int downloadNum;

}
