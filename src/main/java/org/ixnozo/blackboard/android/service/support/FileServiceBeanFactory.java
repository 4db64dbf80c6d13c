package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import java.io.File;

import org.ixnozo.blackboard.android.service.FileService;

import welvevio.android.injection.BeanFactory;
import welvevio.android.injection.Injections;
import welvevio.http.WelvevioHttpTemplate;
import welvevio.rest.WelvevioRestTemplate;

/**
 * Makes the FileService bean for MainApplication's registry: each file goes up as a multipart "file" part, and the
 * answer's body is the id the file is stored under.
 */
public class FileServiceBeanFactory implements BeanFactory {

    private final Context context;

    public FileServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        final WelvevioHttpTemplate http = (WelvevioHttpTemplate) Injections.getBean(WelvevioRestTemplate.class);
        return type.cast(new FileService() {
            @Override
            public String uploadImage(File file) {
                return upload("file/image", "image/jpeg", file);
            }

            @Override
            public String uploadAudio(File file) {
                return upload("file/audio", "audio/amr", file);
            }

            private String upload(String path, String mimeType, File file) {
                return http.post(DefaultAccountService.API_URL + path).multipart().part("file", mimeType, file)
                        .execute().ensureSuccessful().body().string();
            }
        });
    }
}
