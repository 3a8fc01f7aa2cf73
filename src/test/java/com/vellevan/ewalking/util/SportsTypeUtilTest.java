/*
 * Checks SportsTypeUtil against the data held in Constants. getSportsType must return as many rows
 * as Constants.sportsTypeXmls, with a parent row first. getMatchTypeListByMatchType must cut the
 * eight ranking types by the match type of Constants.userInfo. The types are compared as
 * comma-joined key strings against prefixes of the full list, so their order matters as well as
 * which ones come back.
 */
package com.vellevan.ewalking.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

import com.vellevan.ewalking.App;
import com.vellevan.ewalking.AppTestCase;
import com.vellevan.ewalking.Constants;
import com.vellevan.ewalking.entity.MatchTypes;
import com.vellevan.ewalking.util.SportsTypeUtil.SportsTypeXml;

/** The sports table and the ranking types from the assets. */
public class SportsTypeUtilTest extends AppTestCase {

	/**
	 * Joins the keys with commas and no leading comma, so an empty list gives an empty string.
	 */
	private static String keys(List<MatchTypes> types) {
		StringBuilder b = new StringBuilder();
		for (MatchTypes t : types) {
			b.append(b.length() == 0 ? "" : ",").append(t.getKey());
		}
		return b.toString();
	}

	@Test
	public void sportsTableIsReadAtStart() {
		List<SportsTypeXml> sports = SportsTypeUtil.getSportsType(App.getCurrentApp());
		assertEquals(sports.size(), Constants.sportsTypeXmls.size());
		// Index 1 is a child row: type 101, a leaf with MET 3.0, whose parent value 1 matches the
		// type of row 0, which is not a leaf.
		SportsTypeXml walk = sports.get(1);
		assertEquals("101", walk.getType());
		assertEquals("散步", walk.getName());
		assertEquals(3.0f, walk.getMet(), 0.001f);
		assertEquals(1, walk.getParent());
		assertEquals(1, walk.getIs_leaf());
		assertEquals("1", sports.get(0).getType());
		assertEquals(0, sports.get(0).getIs_leaf());
		for (SportsTypeXml s : sports) {
			// A row is a leaf exactly when its parent is non-zero; the row's name is the failure
			// message, so a failure shows which row broke the rule.
			assertEquals(s.getName(), s.getIs_leaf() == 0 ? 0 : 1, s.getParent() == 0 ? 0 : 1);
		}
	}

	@Test
	public void rankingTypesAreTrimmedByTheUsersMatchType() throws Exception {
		String all = "user_in_today,user_in_comp,group_in_comp,user_in_group,friend,user_in_match,comp_in_match,comp_in_indus";
		// A null context gives null rather than a list.
		assertNull(SportsTypeUtil.getMatchTypeListByMatchType(null));
		assertEquals(all, keys(SportsTypeUtil.getMatchTypeListByMatchType(App.getCurrentApp())));

		// bob's company takes part in an internal and a trade match
		login("bob", "bob123");
		// Match type "1" drops only the last key, comp_in_indus.
		assertEquals("1", Constants.userInfo.getMatch_type());
		assertEquals(all.substring(0, all.lastIndexOf(',')),
				keys(SportsTypeUtil.getMatchTypeListByMatchType(App.getCurrentApp())));

		// Match type "2" keeps all eight.
		Constants.userInfo.setMatch_type("2");
		assertEquals(all, keys(SportsTypeUtil.getMatchTypeListByMatchType(App.getCurrentApp())));
		// Match type "0" also drops comp_in_match, leaving the first six keys.
		Constants.userInfo.setMatch_type("0");
		assertEquals(all.substring(0, all.indexOf(",comp_in_match")),
				keys(SportsTypeUtil.getMatchTypeListByMatchType(App.getCurrentApp())));
	}
}
