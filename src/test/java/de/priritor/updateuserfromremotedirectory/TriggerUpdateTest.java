/*
 * Checks the trigger-update REST resource end to end: each test writes a three-line directory
 * file, serves it through an in-memory StandInHost on a free port, sends a username as a
 * plain-text PUT, and compares the host's stored users per directory id.
 */
package de.priritor.updateuserfromremotedirectory;

import com.sun.net.httpserver.HttpServer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.*;
import java.util.Arrays;
import org.junit.*;
import standin.StandInHost;

import static org.junit.Assert.assertEquals;

public class TriggerUpdateTest {

    private StandInHost host;
    private HttpServer server;

    @Before
    public void start() throws Exception {
        Path file = Files.createTempFile("directories", ".txt");
        file.toFile().deleteOnExit();
        // Fields are name;type;autoAddGroups;remote users, so ids 1 to 3 are internal with bob,
        // delegating with groups a|b and alice, carol, and connector with alice, bob.
        Files.write(file, Arrays.asList("internal;INTERNAL;;bob", "ldap;DELEGATING;a|b;alice,carol", "crowd;CONNECTOR;;alice,bob"));
        host = new StandInHost(file.toString());
        // Port 0 lets the system choose a free port, which put reads back through getAddress.
        server = StandInHost.start(host, 0);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private int put(String user) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + server.getAddress().getPort() + "/rest/triggerupdate/1.0/").openConnection();
        connection.setRequestMethod("PUT");
        connection.setRequestProperty("Content-Type", "text/plain");
        connection.setDoOutput(true);
        connection.getOutputStream().write(user.getBytes());
        return connection.getResponseCode();
    }

    @Test
    public void createsRemoteUserWithItsDirectorysGroups() throws Exception {
        assertEquals(204, put("carol"));
        // Carol is only in directory 2's remote list, so only there is she stored, with groups a
        // and b.
        assertEquals("{1={}, 2={carol=[a, b]}, 3={}}", host.users.toString());
    }

    @Test
    public void changesOnlyFirstConnectorOrDelegatingDirectoryHavingUser() throws Exception {
        for (String user : Arrays.asList("alice", "bob", "nobody", "alice")) {
            assertEquals(204, put(user));
        }
        // Alice, in 2 and 3, goes only to the earlier 2; bob, in 1 and 3, goes to 3 because
        // internal 1 is passed over; nobody changes nothing, and a second alice leaves the state
        // as it was.
        assertEquals("{1={}, 2={alice=[a, b]}, 3={bob=[]}}", host.users.toString());
    }
}
