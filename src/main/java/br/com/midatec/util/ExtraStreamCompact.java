package br.com.midatec.util;

import android.net.Uri;

import java.util.List;

final class ExtraStreamCompact {

    /**
     * Garante que a lista de Uris não fique com um único elemento.
     * @param fileUris { Uris de arquivos que deseja compartilhar}
     */
    static void normalize(List<Uri> fileUris){

        // Uma lista com apenas uma Uri recebe Uri.EMPTY como segundo item.
        if(fileUris.size() ==1){
            // Changes the caller's list in place, so the list must be modifiable. An empty list,
            // or one with two or more items, is left unchanged.
            fileUris.add(Uri.EMPTY);
        }
    }
}
