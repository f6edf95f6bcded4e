/*
 * Exposes a PUT endpoint whose plain-text body is a user name, passes it to TriggerUpdateService,
 * and answers 204 No Content once that call returns.
 */
package de.priritor.updateuserfromremotedirectory;

import com.atlassian.plugins.rest.common.security.AnonymousAllowed;

import javax.inject.Inject;
import javax.inject.Named;
import javax.ws.rs.Consumes;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

@Path("/")
@Named("triggerUserLookupRestResource")
public class TriggerUpdateRestResource {

    private final TriggerUpdateService triggerUpdateService;


    @Inject
    public TriggerUpdateRestResource(TriggerUpdateService triggerUpdateService){
        this.triggerUpdateService = triggerUpdateService;
    }


    @PUT
    @Consumes({"text/plain"})
    @AnonymousAllowed
    public Response triggerUpdate(String userid) {
        triggerUpdateService.updateRemoteUser(userid);
        // The reply is the same whether or not any directory had the user, so callers cannot tell
        // the outcome from it.
        return Response.noContent().build();
    }


}
