package cn.cytenix.util.test;

/**
 * Progress and result callbacks for FTP upload and download.
 */
public interface OnFtpListener {
	/**
	 * 上传过程中反馈
	 * 
	 * @param upLoadFileSize
	 *            文件大小
	 * @param avgspeed
	 *            平均速度
	 * @param curspeed
	 *            当前速度
	 */
	public void OnFtpUpLoadUpdate(long upLoadFileSize, int avgspeed,
			int curspeed);

	/**
	 * 上传结束
	 * 
	 * @param upLoadFileSize
	 *            文件大小
	 * @param avgspeed
	 *            平均速度
	 * @param maxspeed
	 *            最大速度
	 * @param uploadfiles
	 *            上传文件数
	 */
	public void OnFtpUpLoadFinish(long upLoadFileSize, int avgspeed,
			int maxspeed, int uploadfiles);

	/**
	 * 下载过程中反馈
	 * 
	 * @param downLoadFileSize
	 *            文件大小
	 * @param avgspeed
	 *            平均速度
	 * @param curspeed
	 *            当前速度
	 */
	public void OnFtpDownLoadUpdate(long downLoadFileSize, int avgspeed,
			int curspeed);

	/**
	 * 下载结束
	 * 
	 * @param upLoadFileSize
	 *            文件大小
	 * @param avgspeed
	 *            平均速度
	 * @param maxspeed
	 *            最大速度
	 * @param downloadfiles
	 *            下载文件数
	 */
	public void OnFtpDownLoadFinish(long upLoadFileSize, int avgspeed,
			int maxspeed, int downloadfiles);
}
