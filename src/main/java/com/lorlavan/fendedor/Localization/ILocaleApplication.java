package com.lorlavan.fendedor.Localization;

/**
 * An application that holds the app's localization model.
 */
public interface ILocaleApplication {
    LocalizationModel getLocalizationModel();
}
