/*
 * Carries a server reply's numeric result code and its accompanying message text.
 */
package mitaza.entity;

public class HttpResult {
	public int resultCode;
	public String resultInfo;

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public void setResultInfo(String resultInfo) {
		this.resultInfo = resultInfo;
	}
}
