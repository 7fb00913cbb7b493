package com.telvitor.groupmodel;

// Callback that receives change notifications
public interface ResultListener {
    /**
     * One method, so a lambda can implement it.
     */
    public void onResult(ChangeNotification notification);
}
