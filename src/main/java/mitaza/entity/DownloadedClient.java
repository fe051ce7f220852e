/*
 * Plain mutable record of one downloadable client: names and URLs, local file paths, sizes,
 * progress percent and status.
 */
package mitaza.entity;

public class DownloadedClient {
	//客户端名
	public String clientName;
	//logo的URL
	public String clientLogoUrl;
	//下载的URL
	public String url;
	public String time;
	//数据库Id
	public int id;
	public int percent;
	public String saveFile;
	public String tempFile;
	public String isDownloaded;
	public long fileLength;
	//下载的大小
	public long downloadedSize;
	public int status;
}
