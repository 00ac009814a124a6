/*
 * Checks that the login button is enabled only while user name, password and portal address are
 * all non-empty.
 */
package com.zaltalix.udt.login;

import static com.zaltalix.udt.FxTest.labeled;
import static com.zaltalix.udt.FxTest.onFx;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zaltalix.udt.FxTest;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class LoginViewTest extends FxTest {

    @Test
    void loginButtonIsEnabledOnlyWithAllThreeFieldsFilled() throws Exception {
        Parent root = onFx(() -> {
            Stage stage = new Stage();
            new LoginView().start(stage);
            return stage.getScene().getRoot();
        });
        // The fields are taken in lookup order: user name, password, portal address.
        List<TextField> fields = onFx(() -> root.lookupAll(".text-field").stream()
                .map(node -> (TextField) node).collect(Collectors.toList()));
        Button login = labeled(root, "登录");

        assertTrue(login.isDisabled());
        onFx(() -> { fields.get(0).setText("alice"); fields.get(1).setText("secret"); return null; });
        // User name and password alone still leave the button disabled; adding the address enables
        // it, and clearing the password disables it again.
        assertTrue(login.isDisabled());
        onFx(() -> { fields.get(2).setText("127.0.0.1:8080"); return null; });
        assertFalse(login.isDisabled());
        onFx(() -> { fields.get(1).setText(""); return null; });
        assertTrue(login.isDisabled());
    }
}
