/*
 * Acts as a response API factory: every request for a handler returns a new RegisterController
 * built from the supplied Context, and nothing is kept here.
 */
package co.ronash.pushe.controller.factory;

import android.content.Context;

import co.ronash.pushe.controller.ResponseApiController;
import co.ronash.pushe.controller.ResponseApiFactory;
import co.ronash.pushe.controller.controllers.RegisterController;

public class RegisterApiFactory implements ResponseApiFactory {
    public RegisterApiFactory() {
    }

    @Override
    public ResponseApiController buildResponseApiHandler(Context context) {
        return new RegisterController(context);
    }
}
