/*
 * Stand-in for Firestore's CollectionReference: a collection path in the FirebaseFirestore
 * stand-in, which can name a new document.
 */
package com.google.firebase.firestore;

import java.security.SecureRandom;

public class CollectionReference extends Query {

    private static final String ID_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int ID_LENGTH = 20;
    private static final SecureRandom RANDOM = new SecureRandom();

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, null);
    }

    /**
     * A reference to a new document in this collection, with a random id.
     */
    public DocumentReference document() {
        StringBuilder id = new StringBuilder();
        for (int index = 0; index < ID_LENGTH; index++) {
            id.append(ID_CHARACTERS.charAt(RANDOM.nextInt(ID_CHARACTERS.length())));
        }
        return new DocumentReference(firestore, path + "/" + id);
    }
}
