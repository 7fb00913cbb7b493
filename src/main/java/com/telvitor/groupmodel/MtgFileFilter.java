/*
 * File filter that accepts a file only when MimeTypeMap reports its name's extension as exactly
 * "mtg".
 */
package com.telvitor.groupmodel;

import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileFilter;

class MtgFileFilter implements FileFilter {
    final GroupsCenter owner;

    MtgFileFilter(GroupsCenter owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File pathname) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(pathname.getName());
        // The comparison is case-sensitive, so "MTG" is rejected.
        return ext != null && ext.equals("mtg");
    }
}
