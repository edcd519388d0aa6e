/*
 * Replaces the SSL certificate under service/zkbiosecurity/ssl. The folder is first copied to a
 * backup named with a millisecond timestamp. Existing certificate, key and .p12 files are then
 * deleted, the uploads are written, and changeSSL.bat is run. If the script is absent, it is first
 * copied from the classpath. On any exception only zk.p12 is copied back from the backup and the
 * call reports failure.
 */
package com.quanetia.tray.controller;

import com.quanetia.tray.bean.ZKResultMsg;
import com.quanetia.tray.remote.TrayCertRemote;
import com.quanetia.tray.utils.ExecUtils;
import com.quanetia.tray.utils.FileUtils;
import com.quanetia.tray.vo.TrayCertItem;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class TrayCertController extends BaseController implements TrayCertRemote {
	private static final Logger log = LoggerFactory.getLogger(TrayCertController.class);
	
	@Override
	public ModelAndView index() {
		return new ModelAndView("/html/cert/cert");
	}
	
	@Override
	public ZKResultMsg edit(TrayCertItem item) {
		// Only uploads whose original name ends in "crt" are accepted; "server.crt" passes, while
		// "server.pem" goes straight to failure.
		if(Objects.nonNull(item.getCert()) && item.getCert().getOriginalFilename().endsWith("crt")) {
			String root = FileUtils.getRootPath(null);
			String ssl = FileUtils.path(root, "service", "zkbiosecurity","ssl");
			String sslBack = FileUtils.path(root, "service", "zkbiosecurity","ssl-back-" + System.currentTimeMillis());
			try {
				FileUtils.copy(ssl, sslBack);
				// The pattern removes any name containing "crt" or "key" and any name ending in
				// ".p12".
				FileUtils.deleteFile(ssl, ".*crt.*|.*key.*|.*\\.p12");
				item.getCert().transferTo(fileInFolder(ssl, item.getCert().getOriginalFilename()));
				if(Objects.nonNull(item.getKey())) {
					item.getKey().transferTo(fileInFolder(ssl, item.getKey().getOriginalFilename()));
				}
				String bat = FileUtils.path(ssl, "changeSSL.bat");
				if(!FileUtils.exists(bat)) {
					FileUtils.saveFile(bat, getClass().getResourceAsStream("/script/changeSSL.bat"));
				}
				ExecUtils.execBat(bat);
				return ZKResultMsg.succseeMsg();
			}catch (Exception e) {
				// Restores zk.p12 alone; deleted crt and key files stay only in the backup folder.
				FileUtils.copy(FileUtils.path(sslBack, "zk.p12"), FileUtils.path(ssl, "zk.p12"));
				log.error("", e);
			}
		}
		return ZKResultMsg.failMsg();
	}
	
	/**
	 * Both paths are resolved to canonical form, and the target must sit directly in the folder. A
	 * name like "../x.crt" resolves outside it, throws here, and lands in edit's catch block.
	 */
	private static File fileInFolder(String folder, String name) throws IOException {
		File dir = new File(folder).getCanonicalFile();
		File target = new File(dir, name).getCanonicalFile();
		if(!dir.equals(target.getParentFile())) {
			throw new IOException("Invalid file name: " + name);
		}
		return target;
	}
	
}
