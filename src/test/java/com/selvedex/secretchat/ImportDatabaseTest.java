package com.selvedex.secretchat;

import com.example.other.ImportDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class ImportDatabaseTest {

    @Test
    public void bundledDatabaseIsCopiedToTheDatabasesFolder() throws Exception {
        // The Android path the copy writes to, made on this machine for the test.
        File databases = new File("/data/data/com.selvedex.secretchat/databases");
        boolean made = databases.mkdirs();
        File copy = new File(databases, "chat.sqlite");
        byte[] data = new byte[5000];
        new Random(7).nextBytes(data);
        LoginActivity.databaseInputStream = new ByteArrayInputStream(data);
        try {
            ImportDatabase.copyDataBase();
            assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

            // Without the bundled stream the copy fails, and says so.
            LoginActivity.databaseInputStream = null;
            assertThrows(IllegalStateException.class, ImportDatabase::copyDataBase);
        } finally {
            copy.delete();
            if (made) {
                databases.delete();
                databases.getParentFile().delete();
            }
        }
    }
}
