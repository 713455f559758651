/*
 * Walks every nested class of R by reflection and checks that the runtime resource table resolves
 * each named resource to the same integer R.java declares. Fields with no matching resource make
 * getIdentifier return 0 and are skipped. More than 600 matches are required, so an empty or
 * unresolved table can't pass by finding nothing.
 */
package com.prisavia.whereisdrsun;

import static org.junit.Assert.*;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

	/** public.xml pins each resource that exists to the id that R.java gives it. */
	@Test
	public void everyResourceThatExistsHasItsIdFromRJava() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int found = 0;
		for (Class<?> type : R.class.getClasses()) {
			for (Field field : type.getFields()) {
				// The nested class's simple name, such as string or drawable, doubles as the
				// resource type name.
				int id = res.getIdentifier(field.getName(), type.getSimpleName(), pkg);
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
					found++;
				}
			}
		}
		assertTrue(found > 600);
	}
}
