/*
 * Takes one favourite through its whole round trip with FavoriteService for user "uid-1" and
 * subprofile "sp-1", with a token from server.token. A program is added, listed and converted back
 * through asFavorite, and after it is removed the list must be empty.
 */
package co.selrania.android.medi.tv.model.api.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import co.selrania.android.medi.tv.model.api.pojo.ApiFavorite;
import co.selrania.android.medi.tv.model.database.entity.Favorite;
import co.selrania.android.medi.tv.model.database.entity.Program;

import java.io.IOException;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServerRule;

@RunWith(RobolectricTestRunner.class)
public class FavoriteServiceTest {
    @Rule
    public ApiServerRule server = new ApiServerRule();

    @Test
    public void favouritesAreAddedListedAndRemovedPerSubprofileWithTheAccessToken() throws IOException {
        FavoriteService service = server.create(FavoriteService.class);
        String token = server.token("uid-1");
        // Only the id is set. The favourite built from it must still go out typed "program".
        Program program = new Program();
        program.setId("4210");

        // As FavoritesProvider syncs a favourite
        ApiFavorite added = service.addFavorite("uid-1", "sp-1", token, ApiFavorite.from(new Favorite(program))).toBlocking().single().response;
        assertEquals("program", added.type);
        List<ApiFavorite> listed = service.listFavorites("uid-1", "sp-1", token).toBlocking().single().response;
        assertEquals(1, listed.size());
        Favorite favorite = listed.get(0).asFavorite();
        // The wire type "program" maps back to the simple class name of Program.
        assertEquals(Program.class.getSimpleName(), favorite.getObjectClass());
        assertEquals("4210", favorite.getObjectId());
        // The timestamp only has to lie within 60000 ms of now.
        assertEquals(System.currentTimeMillis(), favorite.getTimestamp(), 60000d);

        // Removal names the type and id instead of sending a body, and must answer true.
        assertTrue(service.removeFavorite("uid-1", "sp-1", "program", "4210", token).toBlocking().single().response);
        // After removal the list is an empty response, not a missing one.
        assertTrue(service.listFavorites("uid-1", "sp-1", token).toBlocking().single().response.isEmpty());
    }
}
