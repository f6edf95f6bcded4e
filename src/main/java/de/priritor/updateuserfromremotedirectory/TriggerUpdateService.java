/*
 * Refreshes one user's local copy from the connector and delegating directories, and pulls the
 * user in from an authoritative directory when the loaded directory instance does not know them.
 * updateRemoteUser walks the directories in the order DirectoryManager returns them and stops at
 * the first one where triggerUpdate reports success. In the authoritative-directory path, the user
 * update runs inside a SAL transaction together with adding the user to the groups named in that
 * directory's autoAddGroups attribute.
 */
package de.priritor.updateuserfromremotedirectory;

import com.atlassian.crowd.directory.RemoteDirectory;
import com.atlassian.crowd.directory.loader.DirectoryInstanceLoader;
import com.atlassian.crowd.embedded.api.Directory;
import com.atlassian.crowd.embedded.api.DirectoryType;
import com.atlassian.crowd.exception.DirectoryInstantiationException;
import com.atlassian.crowd.exception.DirectoryNotFoundException;
import com.atlassian.crowd.exception.OperationFailedException;
import com.atlassian.crowd.exception.UserNotFoundException;
import com.atlassian.crowd.manager.directory.DirectoryManager;
import com.atlassian.crowd.model.user.User;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named("triggerupdateservice")
public class TriggerUpdateService {

    private static final Logger logger = LoggerFactory.getLogger(TriggerUpdateService.class);

    private final DirectoryManager directoryManager;
    private final DirectoryInstanceLoader directoryInstanceLoader;
    private final TransactionTemplate transactionTemplate;


    @Inject
    public TriggerUpdateService(@ComponentImport DirectoryManager directoryManager,
                                @ComponentImport DirectoryInstanceLoader directoryInstanceLoader,
                                @ComponentImport TransactionTemplate transactionTemplate) {
        this.directoryManager = directoryManager;
        this.directoryInstanceLoader = directoryInstanceLoader;
        this.transactionTemplate = transactionTemplate;
    }

    public void updateRemoteUser(String userid) {
        final List<Directory> directories = directoryManager.findAllDirectories();
        for (Directory directory : directories) {
            // Only these two types are tried, so a setup with no connector or delegating directory
            // does nothing.
            if (directory.getType() == DirectoryType.CONNECTOR
                    || directory.getType() == DirectoryType.DELEGATING) {
                logger.debug("Checking: " + directory.getName() + " Type: "
                        + directory.getType());
                // A true result ends the search, so later directories are left alone once one has
                // handled the user; false moves on to the next one.
                if (triggerUpdate(userid, directory)){
                    break;
                }
            }
        }
    }

    /**
     * Returns true once the user is found, directly or through the authoritative directory, even
     * if the later update or group step fails, since those errors are only logged. Returns false
     * when neither lookup finds the user, when the directory cannot be loaded, or when a directory
     * operation throws OperationFailedException.
     */
    private boolean triggerUpdate(String userid, Directory directory) {
        try {
            RemoteDirectory remoteDirectory = directoryInstanceLoader.getDirectory(directory);
            try {
                User foundUser = remoteDirectory.findUserByName(userid);
                try {
                    // A DirectoryNotFoundException here is only logged; the method still returns
                    // true and the loop stops at this directory.
                    directoryManager.updateUserFromRemoteDirectory(foundUser);
                } catch (DirectoryNotFoundException dnfe) {
                    logger.warn("Updating {} from remote directory failed", userid, dnfe);
                }
                logger.debug("User {} is already there, done here", foundUser);
            } catch (UserNotFoundException e) {
                // Fallback for when the loaded instance does not know the user: the directory it
                // reports as authoritative is asked next.
                RemoteDirectory authoritativeDirectory = remoteDirectory.getAuthoritativeDirectory();
                try {
                    final User foundUser = authoritativeDirectory.findUserByName(userid);
                    logger.info("Found user {} in the authoritative directory for {}.", userid, remoteDirectory.getDescriptiveName());


                    // Any exception inside the callback is caught and logged, so the callback
                    // always returns null and this method still returns true.
                    transactionTemplate.execute(new TransactionCallback<Void>() {
                        @Override
                        public Void doInTransaction() {
                            try {
                                directoryManager.updateUserFromRemoteDirectory(foundUser);
                                // Groups are assigned only in this branch, and only after the user
                                // update succeeds; if the update throws, the group step is
                                // skipped.
                                updateGroups(userid, directory);
                            } catch (Exception e) {
                                logger.error("Error in transaction", e);
                            }
                            return null;
                        }
                    });

                    logger.info("called updateUserFromRemoteDirectory");
                } catch (UserNotFoundException e2) {
                    logger.debug("Could not find user {} in the authoritative directory for {}.", userid, remoteDirectory.getDescriptiveName());
                    // No match in either place, so updateRemoteUser goes on to the next directory.
                    return false;
                }
            }
        } catch (DirectoryInstantiationException diex) {
            logger.error("Loading Directory {} failed", directory.getName(), diex);
            return false;
        } catch (OperationFailedException ofailex) {
            logger.error("Directory operation failed for {}", directory.getName(), ofailex);
            return false;
        }
        return true;
    }

    private void updateGroups(String userid, Directory directory) {
        logger.info("Updating {}", userid);
        // Example: a value of staff|dev is split on the literal pipe into two names, staff and
        // dev. A missing attribute skips group assignment, while an empty value yields one empty
        // name.
        String groupString = directory.getAttributes().get("autoAddGroups");
        if (groupString != null) {
            String[] groupNames = groupString.split("\\|");
            logger.debug("{} contains {} groups", groupString, groupNames.length);
            for (String groupName : groupNames) {
                logger.debug("Adding group {} to user {} ", groupName, userid);
                try {
                    // Each group is tried on its own; a failure for one is logged and the
                    // remaining groups are still attempted.
                    directoryManager.addUserToGroup(directory.getId(), userid, groupName);
                } catch (Exception e) {
                    logger.error("Adding " + userid + " to group " + groupName + " failed", e);
                }
            }
        }
    }
}
