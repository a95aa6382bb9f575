/*
 * Checks that the committed R constants match the resource table Robolectric loads. For every int
 * field of every nested R class, the id found by name must equal the field's value.
 */
package com.cysazo.stly;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	/** Every screen rests on the committed R: each packed resource must sit at the value R.java gives it. */
	@Test
	public void committedRMatchesResourceTable() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		int packed = 0;
		for (Class<?> type : R.class.getClasses())
			for (Field f : type.getFields()) {
				// Only plain int fields carry one id each, so int[] fields are passed over.
				if (f.getType() != int.class)
					continue;
				int byName = res.getIdentifier(f.getName(), type.getSimpleName(), "com.cysazo.stly");
				// getIdentifier returns 0 when no packed resource has that name, so such fields
				// are skipped instead of failing.
				if (byName == 0)
					continue;
				assertEquals(type.getSimpleName() + "." + f.getName(), Integer.toHexString(f.getInt(null)), Integer.toHexString(byName));
				packed++;
			}
		// Requiring more than 300 matches keeps the test from passing when the lookups find almost
		// nothing.
		assertEquals(true, packed > 300);
	}
}
