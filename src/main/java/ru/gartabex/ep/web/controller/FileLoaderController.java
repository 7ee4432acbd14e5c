/*
 * Serves a file from the converted-output location configured under eyeprint.ps.converted.path as
 * a download. The requested name is appended to that configured value, the result is normalized
 * and must lie strictly inside the base directory derived from it, and only an existing file is
 * returned, with a content type guessed from its name.
 */
package ru.gartabex.ep.web.controller;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

import ru.linologi.core.scp.srv.ParamLoadSrv;

@Controller
@RequestMapping("/api/v2/fileloader")
public class FileLoaderController {
    private final ParamLoadSrv paramLoadSrv;
    private static final Logger log = LoggerFactory.getLogger(FileLoaderController.class);

    public FileLoaderController(ParamLoadSrv paramLoadSrv) {
        this.paramLoadSrv = paramLoadSrv;
    }

    @GetMapping("/{fileName}")
    public ResponseEntity<Resource> getSavedJobFile(@PathVariable String fileName) throws IOException {
        String basePath = paramLoadSrv.getStringParam("eyeprint.ps.converted.path");
        if (basePath == null) {
            // With no setting, names resolve against the working directory.
            basePath = "";
        }
        Path baseDir = baseDirectory(basePath);
        // Plain string concatenation, not resolve(): the configured value may end in a name
        // prefix, so "/data/conv/pre_" with "a.pdf" targets /data/conv/pre_a.pdf.
        Path target = Paths.get(basePath + fileName).toAbsolutePath().normalize();
        // After normalization any ".." that climbs out of the base directory leaves the target
        // outside it and is rejected; the base directory itself is rejected too, so a directory is
        // never served.
        if (!target.startsWith(baseDir) || target.equals(baseDir)) {
            log.error("File not found!");
            throw new FileNotFoundException("File not found!");
        }
        Resource file = new FileSystemResource(target.toString());
        if (!file.exists()) {
            log.error("File not found!");
            throw new FileNotFoundException("File not found!");
        }

        String contentType = null;
        try {
            // Guessed from the file name's extension only; a failure or an unknown extension falls
            // back to application/octet-stream below.
            contentType = URLConnection.guessContentTypeFromName(file.getFile().getName());
        } catch (Exception e) {
            log.error("Content type is not defined!");
        }
        if (contentType == null) {
            contentType = MediaType.APPLICATION_OCTET_STREAM_VALUE;
        }

        return ResponseEntity.ok()
                .contentType(MediaType.parseMediaType(contentType))
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=\"" + file.getFilename() + "\"")
                .body(file);
    }

    /**
     * With an empty value or one ending in a separator the value itself is the directory;
     * otherwise its parent is, so "/data/conv/pre_" gives /data/conv. A path without a parent
     * falls back to the working directory.
     */
    private static Path baseDirectory(String basePath) {
        if (basePath.isEmpty() || basePath.endsWith("/") || basePath.endsWith("\\")) {
            return Paths.get(basePath).toAbsolutePath().normalize();
        }
        Path parent = Paths.get(basePath).toAbsolutePath().normalize().getParent();
        return parent != null ? parent : Paths.get("").toAbsolutePath().normalize();
    }
}
