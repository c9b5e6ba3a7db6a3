/*
 * InfoItem.parseAll turns one server section (a category under attributes plus an informations
 * array) into InfoItem objects. The single test pins their order, how a type maps, the category
 * each entry takes from its section, and the localized name.
 */
package app.model;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;

import harness.StandInTestRunner;

/** The account's info items (banners, menu entries, links) as the server's JSON gives them. */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class InfoItemTest {

	@Test
	public void parsesSortsAndLocalizesInfoItems() throws Exception {
		JSONObject section = new JSONObject("{\"attributes\":{\"category\":\"image\",\"informations\":["
				+ "{\"id\":\"9\",\"code\":\"HOME_FRAGMENT\",\"type\":\"url_service\",\"name\":{\"text\":{\"fr\":\"Offre\",\"ar\":\"عرض\"}}},"
				+ "{\"id\":\"10\",\"code\":\"RADIO_FRAGMENT\",\"type\":\"carousel\"}]}}");

		List<InfoItem> items = InfoItem.parseAll(section);

		// The entry listed second in the JSON (id 10) comes out first, so parseAll does not keep
		// the input order. Its type carousel is expected to come out as InfoType.none.
		assertEquals(2, items.size());
		assertEquals("10", items.get(0).id);
		assertEquals(InfoItem.InfoType.none, items.get(0).type);
		assertEquals(InfoItem.InfoCategory.image, items.get(1).category);
		assertEquals(InfoItem.InfoType.url_service, items.get(1).type);
		// getText picks the name's text by language key, here the French one.
		assertEquals("Offre", items.get(1).name.getText("fr"));
	}
}
