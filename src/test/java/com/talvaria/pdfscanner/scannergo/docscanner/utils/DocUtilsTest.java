/*
 * Covers the helpers under utils with Robolectric. It tests FileAndroidDocUtils zipping and
 * copying with progress callbacks, and StringImageUtils encoding and parsing path lists and
 * picking a header letter. It also tests PreferencesDocHelper keeping values across re-creation,
 * and PermissionUtils following the shadow application's grants. Files come from a TemporaryFolder
 * rule, so each test works in a fresh directory that JUnit deletes afterwards.
 */
package com.talvaria.pdfscanner.scannergo.docscanner.utils;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class DocUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes UTF-8 bytes, so for these ASCII texts the byte count equals the character count,
     * which the copy progress check relies on.
     */
    private File file(String name, String text) throws IOException {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void zipHoldsTheGivenFiles() throws IOException {
        File zip = new File(tmp.getRoot(), "doc.zip");
        FileAndroidDocUtils.zipAction(Arrays.asList(file("p1.jpg", "one"), file("p2.jpg", "two")), zip);

        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            // Reads entries until getNextEntry returns null, recording name=content so that names,
            // contents and order are all checked.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                entries.add(entry.getName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        // Entry names are the bare file names, not the temporary paths, and follow the order of
        // the input list.
        assertEquals(Arrays.asList("p1.jpg=one", "p2.jpg=two"), entries);
    }

    @Test
    public void copyReportsProgressAndCompletionOrAnError() throws IOException {
        final List<String> events = new ArrayList<>();
        FileAndroidDocUtils.OnProgressUpdate listener = new FileAndroidDocUtils.OnProgressUpdate() {
            public void onProgressUpdate(int position, long sizeOfFiles) {
                events.add(position + ":" + sizeOfFiles);
            }

            public void onActionComplete() {
                events.add("complete");
            }

            public void onActionError(String error) {
                events.add("error");
            }
        };
        File dst = tmp.newFolder("Pictures");
        FileAndroidDocUtils.copyFile(Arrays.asList(file("a.jpg", "abc"), file("b.jpg", "de")), dst, listener);
        // Each call gives the 1-based file count and the running byte total: "abc" gives 3, then
        // adding "de" gives 5. "complete" comes once, after the last file.
        assertEquals(Arrays.asList("1:3", "2:5", "complete"), events);
        assertEquals("de", new String(Files.readAllBytes(new File(dst, "b.jpg").toPath()), StandardCharsets.UTF_8));

        events.clear();
        FileAndroidDocUtils.copyFile(Arrays.asList(new File(tmp.getRoot(), "missing.jpg")), dst, listener);
        // A missing source must give only the error, with no progress and no completion.
        assertEquals(Arrays.asList("error"), events);
    }

    @Test
    public void signaturePathsSurviveEncodeAndParse() {
        List<String> paths = Arrays.asList("/sign/file_name_0.png", "/sign/file_name_1.png");
        List<String> parsed = StringImageUtils.parse_doc_Path(StringImageUtils.encode_doc_Paths(paths));
        assertEquals(paths, parsed);
        // Adding to the result checks that the parsed list is mutable; a list from Arrays.asList
        // would throw UnsupportedOperationException here.
        parsed.add("/sign/file_name_2.png");
        // An empty string parses to an empty list, not to a list holding one empty path.
        assertTrue(StringImageUtils.parse_doc_Path("").isEmpty());
    }

    @Test
    public void headerCharOfNames() {
        // A name starting with a letter gives that letter in upper case; a leading digit or an
        // empty name gives "#".
        assertEquals("S", StringImageUtils.get_Header_doc_Char("scan 1"));
        assertEquals("#", StringImageUtils.get_Header_doc_Char("2024 receipt"));
        assertEquals("#", StringImageUtils.get_Header_doc_Char(""));
    }

    @Test
    public void settingIsReadBackAfterHelperIsCreatedAgain() {
        PreferencesDocHelper.create(ApplicationProvider.getApplicationContext());
        PreferencesDocHelper.get().putString("KEY_SORT_TYPE", "CREATED");
        PreferencesDocHelper.get().savePasswordSecurity("1234");

        // Creating the helper again means the reads below must come from the stored preferences,
        // not from the previous instance.
        PreferencesDocHelper.create(ApplicationProvider.getApplicationContext());
        assertEquals("CREATED", PreferencesDocHelper.get().getString("KEY_SORT_TYPE", "NAME"));
        // savePasswordSecurity stores under KEY_PASSWORD_SECURITY, so a plain getString on that
        // key reads it back.
        assertEquals("1234", PreferencesDocHelper.get().getString("KEY_PASSWORD_SECURITY", ""));
    }

    @Test
    public void hasPermissionFollowsTheGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before any grant, the check reports false.
        assertFalse(PermissionUtils.hasPermission(activity, WRITE_EXTERNAL_STORAGE));

        // Granting on the shadow application is visible through the activity's context.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        assertTrue(PermissionUtils.hasPermission(activity, WRITE_EXTERNAL_STORAGE));
    }
}
