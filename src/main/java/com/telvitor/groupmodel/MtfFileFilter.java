/*
 * File filter that accepts only files whose name has the extension mtf, as derived by MimeTypeMap.
 */
package com.telvitor.groupmodel;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;

class MtfFileFilter implements FileFilter {
   final FileHub hub;

   MtfFileFilter(FileHub hub) {
      this.hub = hub;
   }

   @Override
   public boolean accept(File pathname) {
      String name = pathname.getName();
      String extension = MimeTypeMap.getFileExtensionFromUrl(name);
      // Names without an extension yield no match.
      return (extension != null && extension.equals("mtf"));
   }
}
