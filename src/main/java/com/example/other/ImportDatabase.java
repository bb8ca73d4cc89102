package com.example.other;

import com.selvedex.secretchat.LoginActivity;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ImportDatabase {
		
	// Copies the bundled database stream into the app's databases directory; a failed copy throws
	// IllegalStateException.
	public static void copyDataBase() {
		try {

			// This truncates any existing chat.sqlite, and it throws if the databases directory is
			// missing.
			OutputStream outputStream = new FileOutputStream("/data/data/com.selvedex.secretchat/databases/chat.sqlite");
			
			int size = 1024;
			byte[] buffer = new byte[size];
			int length = 0;

			// LoginActivity must set this stream first; if it is null, the copy fails.
			InputStream inputStream = LoginActivity.databaseInputStream;
			
			length = inputStream.read(buffer);

			// read returns -1 at end of stream, which ends the loop.
			while (length > 0) {
				outputStream.write(buffer, 0, length);
				length = inputStream.read(buffer);
			}

			inputStream.close();
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			throw new IllegalStateException("The bundled database could not be copied", e);
		}

		
	}
}
