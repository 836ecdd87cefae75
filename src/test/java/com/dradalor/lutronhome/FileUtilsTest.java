/*
 * Tests copying a file into the app's internal files directory under Robolectric. Source files
 * come from a JUnit temporary folder that is removed after each test.
 */
package com.dradalor.lutronhome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.dradalor.lutronhome.common.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copiesIntoFilesDirectoryAndKeepsAnExistingFile() throws Exception {
        File source = folder.newFile("project.xml");
        Files.write(source.toPath(), new byte[] {1, 2, 3});
        // The copy keeps the source's name inside the context's files directory, and its bytes
        // match the source.
        File copy = FileUtils.copyToInternalDirectory(context, source);
        assertEquals(new File(context.getFilesDir(), "project.xml"), copy);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));

        Files.write(source.toPath(), new byte[] {9});
        // After the source changes to one byte, copying again leaves the existing copy's three
        // bytes in place, so an existing file is kept rather than overwritten.
        FileUtils.copyToInternalDirectory(context, source);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void nullFileGivesNull() throws Exception {
        // A null source returns null instead of throwing.
        assertNull(FileUtils.copyToInternalDirectory(context, null));
    }
}
