/*
 * Part of the stand-in for the app server: the FTP server its test configuration names (the "ftp" rows of
 * data/core/config.json whose address is 127.0.0.1), on Apache FtpServer. Each row's user logs in with its
 * password to a home of its own in a temporary folder that holds the row's download files at their sizes
 * (in KB) and its upload folder.
 */
package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class FtpStandIn {
	private FtpStandIn() {
	}

	/** Starts one FTP server for each port the local rows name. */
	static void start(JsonArray rows) throws IOException {
		File root = Files.createTempDirectory("appserver-ftp").toFile();
		Map<Integer, UserManager> ports = new LinkedHashMap<>();
		for (JsonElement e : rows) {
			JsonArray row = e.getAsJsonArray();
			if (!"127.0.0.1".equals(row.get(0).getAsString())) {
				continue;
			}
			UserManager users = ports.computeIfAbsent(row.get(1).getAsInt(),
					p -> new PropertiesUserManagerFactory().createUserManager());
			File home = new File(root, row.get(2).getAsString());
			new File(home, row.get(4).getAsString()).mkdirs();
			for (int i = 6; i + 1 < row.size(); i += 3) {
				String name = row.get(i).getAsString();
				if (!name.isEmpty()) {
					try (RandomAccessFile f = new RandomAccessFile(new File(home, name), "rw")) {
						f.setLength(row.get(i + 1).getAsLong() * 1024);
					}
				}
			}
			BaseUser user = new BaseUser();
			user.setName(row.get(2).getAsString());
			user.setPassword(row.get(3).getAsString());
			user.setHomeDirectory(home.getAbsolutePath());
			List<Authority> rights = new ArrayList<>(Arrays.asList(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
			user.setAuthorities(rights);
			try {
				users.save(user);
			} catch (FtpException ex) {
				throw new IOException(ex);
			}
		}
		for (Map.Entry<Integer, UserManager> port : ports.entrySet()) {
			FtpServerFactory factory = new FtpServerFactory();
			ListenerFactory listener = new ListenerFactory();
			listener.setServerAddress("127.0.0.1");
			listener.setPort(port.getKey());
			DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
			data.setPassiveAddress("127.0.0.1");
			data.setPassiveExternalAddress("127.0.0.1");
			listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
			factory.addListener("default", listener.createListener());
			factory.setUserManager(port.getValue());
			ConnectionConfigFactory connections = new ConnectionConfigFactory();
			connections.setMaxLogins(100);
			connections.setAnonymousLoginEnabled(false);
			factory.setConnectionConfig(connections.createConnectionConfig());
			FtpServer server = factory.createServer();
			try {
				server.start();
			} catch (FtpException ex) {
				throw new IOException(ex);
			}
			Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
			AppServer.closeWith(server::stop);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(root)));
	}

	private static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
