package com.zalvilor.tv.fatcatlauncher.model;

/**
 * An item of the configuration service's store.php list (APIService.getAppRecommendations); nothing
 * reads its fields yet, so it holds none.
 */
public class AppRecommendationInfo {
}
