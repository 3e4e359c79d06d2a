DROP TABLE IF EXISTS new_cities;
DROP TABLE IF EXISTS countries;
DROP TABLE IF EXISTS new_pois;
DROP TABLE IF EXISTS new_routes;
DROP TABLE IF EXISTS new_route_pois;
DROP TABLE IF EXISTS new_mytrips;
DROP TABLE IF EXISTS new_media_cache;
DROP TABLE IF EXISTS new_poi_categories;
DROP TABLE IF EXISTS new_games;
DROP TABLE IF EXISTS new_game_tasks;
DROP TABLE IF EXISTS new_ar_content;
CREATE TABLE new_cities (
    city_id INTEGER PRIMARY KEY,
    name TEXT,
    photo_res_id INTEGER,
    country_code TEXT
);
CREATE TABLE countries (
    code TEXT PRIMARY KEY,
    name TEXT,
    photo_url TEXT
);
CREATE TABLE new_pois (
    poi_id INTEGER PRIMARY KEY,
    city_id INTEGER,
    name TEXT,
    description TEXT,
    url TEXT,
    address TEXT,
    phone TEXT,
    email TEXT,
    lat REAL,
    lng REAL,
    altitude REAL,
    visit_time INTEGER,
    worktime TEXT,
    cat_ids TEXT,
    thumb_rate INTEGER,
    user_thumb_vote INTEGER DEFAULT 0,
    tripadvisor_rate REAL,
    thumb_res_id INTEGER,
    photo_res_ids TEXT,
    audio_res_id INTEGER,
    video_res_ids TEXT,
    photo360_res_ids TEXT,
    is_cached INTEGER DEFAULT 0,
    share_url TEXT,
    ar_content_ids TEXT,
    download_data_size INTEGER
);
CREATE TABLE new_routes (
    route_id INTEGER PRIMARY KEY,
    routes_city_id INTEGER,
    google_play_item_id TEXT,
    name TEXT,
    description TEXT,
    route_order INTEGER,
    gpx_res_id INTEGER,
    start_lat REAL,
    start_lng REAL,
    duration INTEGER,
    distance INTEGER,
    difficulty INTEGER,
    travel_type TEXT,
    thumb_rate INTEGER,
    user_thumb_vote INTEGER DEFAULT 0,
    surface_asphalt REAL,
    surface_gravel REAL,
    surface_forest REAL,
    surface_singletrack REAL,
    photos_res_ids TEXT,
    thumb_res_id INTEGER,
    audio_res_id INTEGER,
    download_data_size INTEGER,
    user_ids TEXT,
    routes_price TEXT,
    routes_currency_code TEXT,
    routes_purchase_cart_link TEXT,
    is_cached INTEGER DEFAULT 0,
    share_url TEXT
);
CREATE TABLE new_route_pois (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    poi_id INTEGER,
    route_id INTEGER,
    order_nr INTEGER,
    geofence_radius INTEGER
);
CREATE TABLE new_mytrips (
    trip_id_app INTEGER PRIMARY KEY AUTOINCREMENT,
    trip_id_server INTEGER,
    user_id INTEGER,
    name TEXT,
    gpx_res_id INTEGER,
    version INTEGER DEFAULT 0,
    last_update INTEGER,
    poi_ids_array TEXT,
    trip_hash TEXT
);
CREATE TABLE new_media_cache (
    media_id INTEGER PRIMARY KEY AUTOINCREMENT,
    type INTEGER,
    is_360 INTEGER DEFAULT 0,
    urls TEXT,
    timestamp INTEGER DEFAULT 0
);
CREATE TABLE new_poi_categories (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    cat_id INTEGER,
    name TEXT,
    cat_type TEXT,
    icon_name TEXT,
    thumb_res_id INTEGER
);
CREATE TABLE new_games (
    game_id INTEGER PRIMARY KEY,
    game_type INTEGER,
    name TEXT,
    description TEXT,
    order_nr INTEGER,
    city_id INTEGER,
    start_lat REAL,
    start_lng REAL,
    duration INTEGER,
    distance INTEGER,
    difficulty INTEGER,
    photo_res_id INTEGER,
    travel_type TEXT,
    price TEXT,
    purchase_link TEXT,
    data_size INTEGER,
    is_cached INTEGER DEFAULT 0,
    google_play_item_id TEXT
);
CREATE TABLE new_game_tasks (
    task_id INTEGER PRIMARY KEY AUTOINCREMENT,
    question_id INTEGER,
    game_id INTEGER,
    order_nr INTEGER,
    type TEXT,
    text TEXT,
    lat REAL,
    lng REAL,
    show_finished_track INTEGER,
    show_task_track INTEGER,
    show_task_marker INTEGER,
    show_left_task_distance INTEGER,
    track TEXT,
    radius INTEGER,
    question_type TEXT,
    photo_res_id INTEGER,
    show_full_photo INTEGER,
    audio_res_id INTEGER,
    answer_type TEXT,
    correct_option INTEGER,
    correct_qr_value TEXT,
    option0 TEXT,
    option1 TEXT,
    option2 TEXT,
    option3 TEXT,
    appendix_text TEXT,
    appendix_photo_url TEXT,
    appendix_audio_url TEXT,
    youtube_url TEXT,
    help_text TEXT,
    help_photo_res_id INTEGER,
    help_poi_id INTEGER
);
CREATE TABLE new_ar_content (
    id INTEGER PRIMARY KEY AUTOINCREMENT,
    type INTEGER,
    media_id INTEGER,
    title TEXT,
    lat REAL,
    lon REAL,
    altitude REAL
);
