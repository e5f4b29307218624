/*
 * Persists login, employee and connection settings in app-private directories using Java object
 * serialization. Employee and settings maps are stored as serialized HashMaps in one directory.
 * The login map is turned into JSON with Gson, encrypted by TextCipher and stored as a serialized
 * String in a second directory. Reads return null when a file is absent or unreadable, and
 * getLoginValues first moves an older unencrypted login file into the encrypted one. Each save
 * replaces its whole file, and logout overwrites the login and employee files and deletes the
 * saved picture.
 */
package app.util2;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class LocalStore {

    /**
     * This is used only to resolve the private directories through getDir.
     */
    public android.content.Context context;

    public LocalStore(android.content.Context context) {
        this.context = context;
    }

    /**
     * Login is reset to an empty code and password with loginStates "0". Employee names and image
     * URL are cleared, but clientID is carried over from the current employee file, or null if
     * there is none. The picture at AppConstants.savedImagePath is deleted if present.
     */
    public void logout(){
        saveLoginValues("", "", "0");
        HashMap employeeValues = getEmployeeValues();
        saveEmployeeValues("", "", "", employeeValues == null ? null : (String) employeeValues.get("clientID"));
        File file = new File(AppConstants.savedImagePath);
        if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Returns the map last written by saveEmployeeValues, or null if the file is missing or any
     * read or cast fails. Errors are only printed.
     */
    public HashMap getEmployeeValues(){
        File folderPath = context.getDir("mename", Context.MODE_PRIVATE);
        File file = new File(folderPath, "employeeValues");
        HashMap hashMapValues = null;
        try{
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashMap readValues = (HashMap) ois.readObject();
                ois.close();
                hashMapValues = readValues;
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMapValues;
    }

    /**
     * When the legacy loginValues file exists, its three fields are re-saved in encrypted form,
     * the file is deleted and the new file is read back. Without it, a non-empty new map is
     * returned, and an empty or missing one yields null, so this never returns an empty map.
     */
    public HashMap getLoginValues() {
        File folderPath = context.getDir("mename", Context.MODE_PRIVATE);
        File file = new File(folderPath, "loginValues");
        HashMap hashMapValues = null;
        try {
            if (file.exists()) {
                // move the old login file into the new encrypted store
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashMap oldValues = (HashMap) ois.readObject();
                if (oldValues != null) {
                    // A non-String value makes a cast throw, and the catch then skips the delete,
                    // so the legacy file stays and null is returned.
                    saveLoginValues((String) oldValues.get("employeeCode"), (String) oldValues.get("employeePassword"), (String) oldValues.get("loginStates"));
                }
                ois.close();
                file.delete();
                hashMapValues = getNewLoginValues();
            } else {
                HashMap newValues = getNewLoginValues();
                if (newValues != null && !newValues.isEmpty()) {
                    return newValues;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMapValues;
    }

    /**
     * If decrypting or parsing fails, the file is reopened and read as a plain serialized HashMap,
     * so a file holding a map object instead of a cipher string still loads. If both reads fail,
     * the outer catch returns null.
     */
    public HashMap getNewLoginValues(){
        File folderPath = context.getDir("ewr0fsdf-sd", Context.MODE_PRIVATE);
        File file = new File(folderPath, "newLoginValues");
        HashMap hashMapValues = null;
        try{
            if (file.exists()) {
                ObjectInputStream ois;
                HashMap readValues;
                FileInputStream fis = new FileInputStream(file);
                try {
                    ois = new ObjectInputStream(fis);
                    String encryptedData = (String) ois.readObject();
                    Gson gson = new Gson();
                    String decryptedData = TextCipher.decrypt(encryptedData);
                    readValues = gson.fromJson(decryptedData, HashMap.class);
                } catch (Exception e) {
                    // fall back to a plain serialized map
                    fis.close();
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    readValues = (HashMap) ois.readObject();
                }
                ois.close();
                hashMapValues = readValues;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return hashMapValues;
    }


    public HashMap getSettingsValues(){
        File folderPath = context.getDir("mename", Context.MODE_PRIVATE);
        File file = new File(folderPath, "SettingsValues");
        HashMap hashMapValues = null;
        try{
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                HashMap readValues = (HashMap) ois.readObject();
                ois.close();
                hashMapValues = readValues;
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMapValues;
    }


    public void saveEmployeeValues(String englishUserName, String arabicUserName, String imageUrl, String clientID){
        File folderPath = context.getDir("mename", Context.MODE_PRIVATE);
        HashMap values = new HashMap();
        values.put("englishUserName", englishUserName);
        values.put("arabicUserName", arabicUserName);
        values.put("imageUrl", imageUrl);
        values.put("clientID", clientID);
        try {
            if (!folderPath.isDirectory()) {
                folderPath.mkdirs();
            }
            File file = new File(folderPath, "employeeValues");
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(values);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * The three values become one JSON object, which TextCipher encrypts and which is written as a
     * single serialized String. This replaces any earlier login.
     */
    public void saveLoginValues(String employeeCode, String employeePassword, String loginStates){
        File folderPath = context.getDir("ewr0fsdf-sd", Context.MODE_PRIVATE);
        HashMap values = new HashMap();
        values.put("employeeCode", employeeCode);
        values.put("employeePassword", employeePassword);
        values.put("loginStates", loginStates);
        Gson userInfo2 = new Gson();
        String NEW_DATA = userInfo2.toJson(values);
        try {
            if (!folderPath.isDirectory()) {
                folderPath.mkdirs();
            }
            File file = new File(folderPath, "newLoginValues");
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(TextCipher.encrypt(NEW_DATA));
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void saveSettingsValues(String branchCode, String companyCode, String sharedKey, String urlSettings){
        File folderPath = context.getDir("mename", Context.MODE_PRIVATE);
        HashMap values = new HashMap();
        values.put("branchCode", branchCode);
        values.put("companyCode", companyCode);
        values.put("sharedKey", sharedKey);
        values.put("urlSettings", urlSettings);

        // split the URL after the host; the search starts past the scheme
        String URL = urlSettings;
        int pathStart = URL.indexOf("/", 8);
        String basePart = pathStart < 0 ? URL : URL.substring(0, pathStart);
        String pathPart = URL.substring(basePart.length());
        values.put("baseUrlSettings", basePart);
        values.put("pathUrlSettings", pathPart);

        try {
            if (!folderPath.isDirectory()) {
                folderPath.mkdirs();
            }
            File file = new File(folderPath, "SettingsValues");
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(values);
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /** The connection settings: companyCode, branchCode, sharedKey, urlSettings (null before any). */
    public HashMap<String, String> getSettings() {
        return getSettingsValues();
    }

    /**
     * Returns the same map as getSettings. Every call reads the file again, so it reflects the
     * last saveSettingsValues, and the raw map reaches the typed return through an unchecked
     * conversion.
     */
    public HashMap<String, String> getCompanyDetails() {
        return getSettingsValues();
    }

    /** The saved login: employeeCode, employeePassword, loginStates (null before any). */
    public HashMap<String, String> getUserDetails() {
        // Each call goes through getLoginValues, so whenever the legacy file is present the call
        // also performs the migration.
        return getLoginValues();
    }

    /**
     * This is another alias of getLoginValues, with the same null and migration behaviour.
     */
    public HashMap<String, String> getEmployee() {
        return getLoginValues();
    }

    /**
     * This is another alias of getLoginValues, with the same null and migration behaviour.
     */
    public HashMap<String, String> getCredentials() {
        return getLoginValues();
    }
}
