// Stands in for the clinic's FTP image server: an FTP server on 127.0.0.1 over one folder, passive
// mode, accepting whatever user name and password the app sends; MKD makes nested folders at once.
package clinicserver;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpReply;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.AnonymousAuthentication;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

final class FtpFolder {
	private final FtpServer server;

	FtpFolder(int port, File folder) throws FtpException {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(port);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress("127.0.0.1");
		data.setPassiveExternalAddress("127.0.0.1");
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		ConnectionConfigFactory connections = new ConnectionConfigFactory();
		connections.setAnonymousLoginEnabled(true);
		connections.setMaxLogins(200);
		connections.setMaxAnonymousLogins(200);
		factory.setConnectionConfig(connections.createConnectionConfig());
		factory.setUserManager(new AnyUser(folder));
		factory.setFtplets(Map.of("mkdirs", new NestedMkdir(folder)));
		server = factory.createServer();
		server.start();
	}

	void stop() {
		server.stop();
	}

	/** Every user name and password is let in, with the folder as home and write rights. */
	private static final class AnyUser implements UserManager {
		private final File folder;

		AnyUser(File folder) {
			this.folder = folder;
		}

		public User getUserByName(String name) {
			BaseUser user = new BaseUser();
			user.setName(name);
			user.setHomeDirectory(folder.getAbsolutePath());
			user.setEnabled(true);
			user.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
			return user;
		}

		public User authenticate(Authentication auth) throws AuthenticationFailedException {
			if (auth instanceof UsernamePasswordAuthentication) {
				return getUserByName(((UsernamePasswordAuthentication) auth).getUsername());
			}
			if (auth instanceof AnonymousAuthentication) return getUserByName("anonymous");
			throw new AuthenticationFailedException("unknown authentication");
		}

		public String[] getAllUserNames() {
			return new String[0];
		}

		public void delete(String name) {
		}

		public void save(User user) {
		}

		public boolean doesExist(String name) {
			return true;
		}

		public String getAdminName() {
			return "admin";
		}

		public boolean isAdmin(String name) {
			return false;
		}
	}

	/** The app sends one MKD with a whole path (Scan/yyyy/MM/dd) and expects every level made. */
	private static final class NestedMkdir extends DefaultFtplet {
		private final File folder;

		NestedMkdir(File folder) {
			this.folder = folder;
		}

		@Override
		public FtpletResult onMkdirStart(FtpSession session, FtpRequest request) throws FtpException, IOException {
			if (!request.hasArgument()) return FtpletResult.DEFAULT;
			String path = session.getFileSystemView().getFile(request.getArgument()).getAbsolutePath();
			File dir = new File(folder, path);
			if (dir.exists() || !dir.getCanonicalPath().startsWith(folder.getCanonicalPath())) return FtpletResult.DEFAULT;
			if (!dir.mkdirs()) return FtpletResult.DEFAULT;
			session.write(new DefaultFtpReply(FtpReply.REPLY_257_PATHNAME_CREATED, "\"" + path + "\" created."));
			return FtpletResult.SKIP;
		}
	}
}
