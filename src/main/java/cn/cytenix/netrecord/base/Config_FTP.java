package cn.cytenix.netrecord.base;

/**
 * 一个 FTP 测试服务器：地址、账号、上传目录，以及最多 4 组下载文件（名称、大小）和上传文件大小；
 * 以 JSON（Gson）存在 T_FtpAddress 表中
 */
public class Config_FTP {
	private int id;
	private int type;
	private String ip;
	private int port;
	private String username;
	private String password;
	private String upload;
	private String name;
	private String download_filename_1;
	private long download_filesize_1;
	private long upload_filefilesize_1;
	private String download_filename_2;
	private long download_filesize_2;
	private long upload_filefilesize_2;
	private String download_filename_3;
	private long download_filesize_3;
	private long upload_filefilesize_3;
	private String download_filename_4;
	private long download_filesize_4;
	private long upload_filefilesize_4;

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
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

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDownload_filename_1() {
		return download_filename_1;
	}

	public void setDownload_filename_1(String download_filename_1) {
		this.download_filename_1 = download_filename_1;
	}

	public long getDownload_filesize_1() {
		return download_filesize_1;
	}

	public void setDownload_filesize_1(long download_filesize_1) {
		this.download_filesize_1 = download_filesize_1;
	}

	public long getUpload_filefilesize_1() {
		return upload_filefilesize_1;
	}

	public void setUpload_filefilesize_1(long upload_filefilesize_1) {
		this.upload_filefilesize_1 = upload_filefilesize_1;
	}

	public void setDownload_filename_2(String download_filename_2) {
		this.download_filename_2 = download_filename_2;
	}

	public void setDownload_filesize_2(long download_filesize_2) {
		this.download_filesize_2 = download_filesize_2;
	}

	public void setUpload_filefilesize_2(long upload_filefilesize_2) {
		this.upload_filefilesize_2 = upload_filefilesize_2;
	}

	public void setDownload_filename_3(String download_filename_3) {
		this.download_filename_3 = download_filename_3;
	}

	public void setDownload_filesize_3(long download_filesize_3) {
		this.download_filesize_3 = download_filesize_3;
	}

	public void setUpload_filefilesize_3(long upload_filefilesize_3) {
		this.upload_filefilesize_3 = upload_filefilesize_3;
	}

	public void setDownload_filename_4(String download_filename_4) {
		this.download_filename_4 = download_filename_4;
	}

	public void setDownload_filesize_4(long download_filesize_4) {
		this.download_filesize_4 = download_filesize_4;
	}

	public void setUpload_filefilesize_4(long upload_filefilesize_4) {
		this.upload_filefilesize_4 = upload_filefilesize_4;
	}
}
