/*
 * Holds the settings for an FTP transfer test: server address and port, login name and password,
 * download and upload file names and sizes, the upload directory, test duration and thread count.
 * Every field starts with a default value and has a plain getter and setter that store values
 * without any checks.
 */
package cn.cytenix.netrecord.scenestest;

public class FtpInfo {
	private String addr="203.0.113.10";      //服务器地址
    private int port=21;                      //端口
    private String username="ftpuser";          //登录用户名
    private String password="PASSWORD_PLACEHOLDER";			//登录密码
    private String downloadfilename="10M.dat";		       //下载使用的文件名称
    /**
     * 10240 KB is 10 × 1024, so 10 MB, the same size as the default download file name suggests.
     */
    private long downloadfilesize=10240;		       //下载使用的文件大小，单位是KB
    private String uploadfilename="4M.rar";		       //上传使用的文件名称
    /**
     * 4096 KB is 4 × 1024, so 4 MB, matching the default upload file name.
     */
    private long uploadfilesize=4096;		//上传使用的文件大小，单位是KB
    private String uploadpath="/upload";             //上传路径
    private int testtimelength=15;                //测试时间长度
	private int threads=4;       //线程数
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getDownloadfilename() {
		return downloadfilename;
	}
	public void setDownloadfilename(String downloadfilename) {
		this.downloadfilename = downloadfilename;
	}
	public long getDownloadfilesize() {
		return downloadfilesize;
	}
	public void setDownloadfilesize(long downloadfilesize) {
		this.downloadfilesize = downloadfilesize;
	}
	public String getUploadfilename() {
		return uploadfilename;
	}
	public void setUploadfilename(String uploadfilename) {
		this.uploadfilename = uploadfilename;
	}
	public long getUploadfilesize() {
		return uploadfilesize;
	}
	public void setUploadfilesize(long uploadfilesize) {
		this.uploadfilesize = uploadfilesize;
	}
	public String getUploadpath() {
		return uploadpath;
	}
	public void setUploadpath(String uploadpath) {
		this.uploadpath = uploadpath;
	}
	public int getTesttimelength() {
		return testtimelength;
	}
	public void setTesttimelength(int testtimelength) {
		this.testtimelength = testtimelength;
	}
	public int getThreads() {
		return threads;
	}
	public void setThreads(int threads) {
		this.threads = threads;
	}
}
