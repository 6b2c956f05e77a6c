/*
 * A serializable filter profile, holding a name, colour, opacity and three flags. Each profile is
 * stored as its own file under the app's profiles folder, named by a random uid. A static list
 * holds every profile loaded or created. loadAll must run first, because the constructor adds to
 * the list that loadAll creates. Ids are not stored; they are handed out in memory in the order
 * profiles are first asked for one.
 */
package com.velvanix.screencolorfilter;

import android.content.Context;

import app.util.RandomStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

class Profile implements Serializable {
    private boolean showInLockscreen, startBoot, notification;
    private int color, opacity;
    private String name;
    private final String uid;
    /**
     * Transient fields are not restored from a file, and field initialisers do not run on
     * deserialisation, so a loaded profile starts with id 0. getId therefore assigns an id
     * whenever the stored value is not positive, which covers both 0 and -1.
     */
    private transient int id = -1;
    private static transient int nextId = 1;
    private static List<Profile> profiles;

    Profile(String name, int opacity, int color, boolean startBoot, boolean showInLockscreen, boolean notification) {
        this.name = name;
        // The 80-character uid is fixed for the profile's life, so every save overwrites the same
        // file and delete removes it.
        this.uid = RandomStrings.randomString(80);
        this.opacity = opacity;
        this.color = color;
        this.startBoot = startBoot;
        this.showInLockscreen = showInLockscreen;
        this.notification = notification;
        profiles.add(this);
    }

    static void loadAll(Context context) throws IOException, ClassNotFoundException {
        // Only the first call reads from disk; later calls keep the list already in memory.
        if(profiles == null) {
            profiles = new ArrayList<>();
            File folder = new File(context.getFilesDir(), "profiles/");
            // On first run the folder is created, so listFiles returns an empty array and the list
            // stays empty.
            if(!folder.exists()) folder.mkdir();

            for(File f : folder.listFiles()) {
                // An unreadable file is skipped, so the other profiles still load.
                try {
                    profiles.add(load(f));
                    // An id is assigned right after each load, so ids follow the order that
                    // listFiles returns the files, and the Java API does not define that order.
                    profiles.get(profiles.size() - 1).getId();
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getId() {
        // Ids come from one shared counter. If three files load as ids 1, 2 and 3, a profile
        // created later gets 4 the first time it is asked for an id.
        return id > 0 ? id : (id = nextId++);
    }

    // Returns the profile with the lowest id
    public static Profile getLatest() {
        Profile result = null;
        for(Profile p : getAll()) {
            if(result == null || p.getId() < result.getId()) result = p;
        }
        return result;
    }

    public static List<Profile> getAll() {
        return profiles;
    }

    public void delete(Context context) {
        // The result of File.delete is ignored, so a file that cannot be removed still leaves the
        // profile out of the list.
        profiles.remove(this);
        new File(context.getFilesDir(), "profiles/" + uid + ".profile").delete();
    }

    public Profile save(Context context) throws IOException {
        // The profiles folder must already exist, and loadAll creates it.
        write(this, new File(context.getFilesDir(), "profiles/" + uid + ".profile"));
        return this;
    }

    public boolean isShowInLockscreen() {
        return showInLockscreen;
    }

    public boolean isNotification() {
        return notification;
    }

    public boolean isStartBoot() {
        return startBoot;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    private static Profile load(File file) throws IOException, ClassNotFoundException {
        try (FileInputStream in = new FileInputStream(file); ObjectInputStream ois = new ObjectInputStream(in)) {
            return (Profile) ois.readObject();
        }
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getName() {
        // An unnamed profile shows its in-memory id instead, for example "3".
        return name == null ? getId() + "" : name;
    }

    private static void write(Profile profile, File file) throws IOException {
        // Writes the name, uid, colour, opacity and flags; static and transient fields are left
        // out, so the id is assigned again on every load.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeObject(profile);
        oos.close();
    }

    public void setStartBoot(boolean startBoot) {
        this.startBoot = startBoot;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setShowInLockscreen(boolean lockscreen) {
        this.showInLockscreen = lockscreen;
    }

    public int getColor() {
        return color;
    }
}
