/*
 * Sets up the application process once at launch. onCreate records the instance for static context
 * access, starts the page detection library, then creates the table registry, preferences,
 * storage, builder and collector helpers, each from the application context. It then sets the
 * authentication role and seeds default document tags. Seeding relies on the table registry having
 * been created earlier in onCreate, so it must run after those create calls.
 */
package com.talvaria.pdfscanner.scannergo.docscanner;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.talvaria.pdfscanner.scannergo.docscanner.model.Tag;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TableRegister;
import com.talvaria.pdfscanner.scannergo.docscanner.model.tables.TagTable;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.Authentication;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.GarbageViewCollector;
import com.talvaria.pdfscanner.scannergo.docscanner.model.watermark.LocalStorageDocManager;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.DocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.presenters.pageeditor.PageDocBuilder;
import com.talvaria.pdfscanner.scannergo.docscanner.utils.PreferencesDocHelper;
import com.garterix.lib.page.detection.PageDetectionLoader;

public class TalvaRiaApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs, so calling getContext before then throws a NullPointerException.
     */
    private static TalvaRiaApplication sInstance;

    public static Context getContext() {
        return sInstance.getApplicationContext();
    }

    public void onCreate() {
        super.onCreate();
        // Assigned before any initializer runs, so a getContext call made during the setup below
        // finds an instance.
        sInstance = this;
        PageDetectionLoader.init();
        // This must run before insertDefaultTagIfIsFirstTimeToOpenApp, which fetches the tag table
        // from this registry.
        TableRegister.create(this.getApplicationContext());
        PreferencesDocHelper.create(this.getApplicationContext());
        LocalStorageDocManager.create(this.getApplicationContext());
        PageDocBuilder.create(this.getApplicationContext());
        DocBuilder.create(this.getApplicationContext());
        GarbageViewCollector.create(this.getApplicationContext());
        // Every launch sets the role to VIP, whatever it was before.
        Authentication.getInstance().setRole(Authentication.Role.VIP);
        this.insertDefaultTagIfIsFirstTimeToOpenApp();
    }

    /**
     * Uses the presence of the ungrouped tag, looked up by name, as the sign that the defaults
     * were already seeded.
     */
    private void insertDefaultTagIfIsFirstTimeToOpenApp() {
        TagTable tagTable = (TagTable) TableRegister.get().getTable("tbl_tag");
        Tag tag = tagTable.getTagByName(tagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
        if (tag == null) {
            // Any tags already stored are removed first, so a table that lacks the ungrouped tag
            // is rebuilt from only the default set.
            tagTable.clear();
            Tag newTag = new Tag();
            // Each default gets a fresh Tag whose name comes from the table's default-name lookup.
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.UNGROUPED));
            tagTable.insert(newTag);
            newTag = new Tag();
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.BUSINESS_CARD));
            tagTable.insert(newTag);
            newTag = new Tag();
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.ID_CARD));
            tagTable.insert(newTag);
            newTag = new Tag();
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.NOTE));
            tagTable.insert(newTag);
            newTag = new Tag();
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.PPT));
            tagTable.insert(newTag);
            newTag = new Tag();
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.XXX));
            tagTable.insert(newTag);
            newTag = new Tag();
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.WHITEBOARD));
            tagTable.insert(newTag);
            newTag.setName(tagTable.getDefaultTagName(TagTable.DefaultTag.DOCUMENT));
            tagTable.insert(newTag);
        }
    }
}
