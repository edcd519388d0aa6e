/*
 * Encrypts files in place and decrypts them from a local path or an HTTP URL. Both directions use
 * a key taken from the `system.security.randomsey` system property and passed through
 * `FoldexUtil.decryptRandomString`; characters 8 to 23 of the result serve as the IV. Encryption
 * reads the file, then overwrites the same path with the cipher bytes through `saveByte2File`.
 * Decryption returns bytes. `getDecryptFileBase64` falls back to the raw file's Base64 when
 * decryption yields nothing. A blank property makes encryption return "" and decryption return
 * null.
 */
package com.quanetia.tray.utils;

import com.quanetia.tray.bean.ZKBusinessException;
import com.quanetia.zkbiosecurity.guard.foldex.utils.FoldexUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Registered as a Spring bean, though every method is static and can be called without it.
 */
@Component
public class FileEncryptUtil {
private final static Logger log = LoggerFactory.getLogger(FileEncryptUtil.class);

    /**
     * A blank path is returned unchanged. The method returns "" when the property is blank or the
     * file is missing. It returns `filePath` both after a successful overwrite and after a logged
     * failure other than `ZKBusinessException`.
     */
    public static String encryptFileByPath(String filePath) {
        if(StringUtils.isNotBlank(filePath)) {
            String randomSey = System.getProperty("system.security.randomsey");
            if (StringUtils.isBlank(randomSey)) {
                return "";
            }
            FileInputStream inputFile = null;
            try {
                File srcFile = new File(filePath);
                if(!srcFile.getParentFile().exists()) {
                    srcFile.getParentFile().mkdirs();
                }
                if (!srcFile.exists()) {
                    log.info("======AesPhotoUtil encPhotoByPath() photo file not exixt!=======");
                    return "";
                }
                randomSey = FoldexUtil.decryptRandomString(randomSey);
                // The decrypted key must be at least 24 characters long, or `substring` throws;
                // that exception is caught and logged below.
                String randomIv = randomSey.substring(8, 24);
                inputFile = new FileInputStream(srcFile);
                byte[] encBuffer=FoldexUtil.encryptFileWithType(inputFile,randomSey,randomIv);
               // Writes the cipher bytes over the source path, so the plain file is replaced
               // rather than copied.
               return saveByte2File(filePath,encBuffer);

            } catch (ZKBusinessException e) {
                // the source file is gone when its encrypted copy could not be written
                throw e;
            } catch (Exception e) {
                log.error("=====AesPhotoUtil encPhotoByPath() encrypt file error：=====", e);
            }finally {
                if(Objects.nonNull(inputFile)){
                    try {
                        inputFile.close();
                    } catch (IOException e) {
                        log.error("exception", e);
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Returns the path without writing when it is blank or the bytes are null. Missing parent
     * directories are created, and the bytes are copied in 1024-byte chunks.
     */
    public static String saveByte2File(String filePath,byte[] uploadFile) {
        if(StringUtils.isNotBlank(filePath) && Objects.nonNull(uploadFile)) {
            File file = new File(filePath);
            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // The old file is deleted before writing, so a write that fails part way leaves no
            // copy of the earlier content; that failure is thrown to the caller.
            if(file.exists()) {
                file.delete();
            }
            InputStream in = new ByteArrayInputStream(uploadFile);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();
            } catch (Exception e1) {
                // Any write failure surfaces as `ZKBusinessException` carrying the original
                // message.
                throw new ZKBusinessException("Save File Error :" + e1.getMessage());
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error("exception", e);
                }
                if(null != fos) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        log.error("exception", e);
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * If decryption gives null or no bytes (property unset, file missing, or a decryption error),
     * the Base64 of the file's raw contents is returned instead; for a missing file that is "".
     */
    public static String getDecryptFileBase64(String encFilePath) {
        byte[] buffer = getDecryptFile(encFilePath);
        String decFileBase64Str ;
        if(buffer != null && buffer.length>0 ){
            decFileBase64Str = Base64.getEncoder().encodeToString(buffer);
        }else {
            decFileBase64Str =  getFileBase64Str(encFilePath);
        }
        return decFileBase64Str;
    }

    /**
     * Returns "" for a missing file. The buffer is sized from the file length cast to int, and
     * failures are rethrown as `RuntimeException`.
     */
    public static String getFileBase64Str(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream inputFile = null;
        try {
            inputFile = new FileInputStream(file);
            byte[] buffer = new byte[(int) file.length()];
            inputFile.read(buffer);
            return Base64.getEncoder().encodeToString(buffer);
        } catch (Exception e) {
            throw new RuntimeException("-------------  File Path Error :" + e.getMessage());
        } finally {
            try {
                if (Objects.nonNull(inputFile)) {
                    inputFile.close();
                }
            } catch (IOException e) {
                log.error("", e);
            }
        }
    }

    /**
     * Returns null when the property is blank or the file is missing, or when an error is caught
     * and logged. A blank path also gives null, since `buffer` is still unset.
     */
    public static byte[] getDecryptFile(String encFilePath) {
        byte[] buffer =null;
        try {
            String randomSey = System.getProperty("system.security.randomsey");
            if (StringUtils.isBlank(randomSey)) {
                return null;
            }
            if(StringUtils.isNotBlank(encFilePath)) {
                File encFile = new File(encFilePath);
                if (encFile.exists()){
                    randomSey = FoldexUtil.decryptRandomString(randomSey);
                    String randomIv = randomSey.substring(8, 24);
                    try (FileInputStream fileInputStream =new FileInputStream(encFile)) {
                        buffer =  FoldexUtil.decryptFileWithType(fileInputStream,randomSey,randomIv);
                    }
                    return buffer;
                } else {
                    log.info("======AesPhotoUtil getDecPhoto() decode file not exixt!FilePath:{}=======",encFilePath);
                    return null;
                }
            }
        } catch (Exception e) {
            log.error("=====AesPhotoUtil getDecPhoto() decode file error：=====", e);
        }
        return buffer;
    }
    /**
     * Only paths starting with "http" are fetched; "https" URLs also pass the first test. An empty
     * or missing response body, like a blank property, gives null.
     */
    public static byte[] getDecryptNetFile(String httpFilePath) {
        byte[] buffer =null;
        try {
            String randomSey = System.getProperty("system.security.randomsey");
            if (StringUtils.isBlank(randomSey)) {
                return null;
            }
            if(StringUtils.isNotBlank(httpFilePath) && (httpFilePath.startsWith("http") || httpFilePath.startsWith("https"))) {
                HttpUtils.Response response = HttpUtils.getAsResponse(httpFilePath, null, false);
                byte[] fileResult = response.getByteArrayContent();
                if (fileResult != null && fileResult.length>0){
                    randomSey = FoldexUtil.decryptRandomString(randomSey);
                    String randomIv = randomSey.substring(8, 24);
                    InputStream fileInputStream =new ByteArrayInputStream(fileResult) ;
                    buffer =  FoldexUtil.decryptFileWithType(fileInputStream,randomSey,randomIv);
                    return buffer;
                }
            }
        } catch (Exception e) {
            log.error("=====AesPhotoUtil getDecPhoto() decode file error：=====", e);
        }
        return buffer;
    }
  
}
