// Stand-in for the Atlassian host (Jira with embedded Crowd, SAL, REST): keeps directories and users in memory, serves the resource.
package standin;

import com.atlassian.crowd.directory.RemoteDirectory;
import com.atlassian.crowd.directory.loader.DirectoryInstanceLoader;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.DirectoryType;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.user.User;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.sun.jersey.api.container.httpserver.HttpServerFactory;
import com.sun.jersey.api.core.DefaultResourceConfig;
import com.sun.net.httpserver.HttpServer;
import de.priritor.updateuserfromremotedirectory.TriggerUpdateRestResource;
import de.priritor.updateuserfromremotedirectory.TriggerUpdateService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;

public class StandInHost implements DirectoryManager, DirectoryInstanceLoader, TransactionTemplate {

    private final List<Directory> directories = new ArrayList<>();
    private final Map<Long, List<String>> remoteUsers = new HashMap<>();
    public final Map<Long, Map<String, Set<String>>> users = new TreeMap<>();

    public StandInHost(String directoryFile) throws Exception {
        for (String line : Files.readAllLines(Paths.get(directoryFile))) {
            String[] fields = line.split(";", -1);
            long id = directories.size() + 1;
            DirectoryType type = DirectoryType.valueOf(fields[1]);
            Map<String, String> attributes = new HashMap<>();
            if (!fields[2].isEmpty()) {
                attributes.put("autoAddGroups", fields[2]);
            }
            directories.add(new Directory() {
                public Long getId() { return id; }
                public String getName() { return fields[0]; }
                public DirectoryType getType() { return type; }
                public Map<String, String> getAttributes() { return attributes; }
            });
            remoteUsers.put(id, Arrays.asList(fields[3].split(",")));
            users.put(id, new TreeMap<>());
        }
    }

    public List<Directory> findAllDirectories() {
        return directories;
    }

    public User updateUserFromRemoteDirectory(User user) {
        users.get(user.getDirectoryId()).putIfAbsent(user.getName(), new TreeSet<>());
        System.out.println("Stored user " + user.getName() + " in directory " + user.getDirectoryId());
        return user;
    }

    public void addUserToGroup(long directoryId, String username, String groupName) {
        users.get(directoryId).get(username).add(groupName);
        System.out.println("Added user " + username + " to group " + groupName);
    }

    public RemoteDirectory getDirectory(Directory directory) {
        return remoteDirectory(directory, users.get(directory.getId()).keySet());
    }

    private RemoteDirectory remoteDirectory(Directory directory, Collection<String> names) {
        return new RemoteDirectory() {
            public User findUserByName(String name) throws UserNotFoundException {
                if (!names.contains(name)) {
                    throw new UserNotFoundException(name);
                }
                return new User() {
                    public String getName() { return name; }
                    public long getDirectoryId() { return directory.getId(); }
                };
            }

            public RemoteDirectory getAuthoritativeDirectory() {
                return remoteDirectory(directory, remoteUsers.get(directory.getId()));
            }

            public String getDescriptiveName() {
                return directory.getName();
            }
        };
    }

    /**
     * Calls the callback directly without opening a transaction, so nothing is rolled back when it
     * throws, unlike SAL's TransactionTemplate, which runs the callback inside a transaction.
     */
    public <T> T execute(TransactionCallback<T> callback) {
        return callback.doInTransaction();
    }

    public static HttpServer start(StandInHost host, int port) throws Exception {
        DefaultResourceConfig config = new DefaultResourceConfig();
        config.getSingletons().add(new TriggerUpdateRestResource(new TriggerUpdateService(host, host, host)));
        HttpServer server = HttpServerFactory.create("http://localhost:" + port + "/rest/triggerupdate/1.0/", config);
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new StandInHost(args[0]), Integer.parseInt(args[1]));
    }
}
