package com.melvoza.app;

import static org.junit.Assert.assertEquals;

import com.melvoza.app.utils.Global;

import org.junit.Test;

public class GlobalTest extends AppTestBase {

	/** Push messages and the exam list read a test's name back from its numbers: every exam keeps its own. */
	@Test
	public void examNumbersAndNamesGoBothWays() {
		for (String krok : new String[] { "1", "2", "3" })
			for (String lang : new String[] { "1", "2", "3" })
				for (String faculty : new String[] { "1", "2", "3" }) {
					assertEquals(krok, Global.getKrokNoByName(Global.getKrokNameByNo(krok)));
					assertEquals(lang, Global.getLanguageNoByName(Global.getLanguageNameByNo(lang)));
					assertEquals(faculty, Global.getFacultyNoByName(Global.getFacultyNameByNo(faculty)));
					String name = Global.getTestNameByConcatinatedNo(krok + lang + faculty);
					assertEquals(name, "KROK-" + krok, name.substring(0, 6));
				}
		assertEquals("KROK-2 , English, Dental Faculty", Global.getTestNameByConcatinatedNo("222"));
	}
}
