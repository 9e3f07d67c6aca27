-- Sample weather for the launcher: a current reading and five days, dated relative to now.
-- now: weather id, description, condition, temperature, pressure, humidity, wind speed and direction,
-- time of the reading, sunrise, sunset (epoch seconds)
INSERT INTO now VALUES (801, 'Light clouds', 'Clouds', 9.4, 1016, 78, 4.6, 310, strftime('%s', 'now'),
    strftime('%s', 'now', 'start of day', '+6 hours'), strftime('%s', 'now', 'start of day', '+20 hours'));
-- forecast: date (epoch ms), high, low, weather id, description, wind speed and direction, humidity, pressure
INSERT INTO forecast VALUES (strftime('%s', 'now', 'start of day', '+12 hours') * 1000, 11, 5, 500, 'Rain', 5.2, 240, 85, 1012);
INSERT INTO forecast VALUES (strftime('%s', 'now', 'start of day', '+36 hours') * 1000, 10, 4, 800, 'Clear', 2.1, 20, 70, 1021);
INSERT INTO forecast VALUES (strftime('%s', 'now', 'start of day', '+60 hours') * 1000, 8, 2, 701, 'Mist', 1.4, 90, 93, 1024);
INSERT INTO forecast VALUES (strftime('%s', 'now', 'start of day', '+84 hours') * 1000, 6, -1, 600, 'Snow', 7.8, 350, 88, 1003);
INSERT INTO forecast VALUES (strftime('%s', 'now', 'start of day', '+108 hours') * 1000, 9, 3, 211, 'Thunderstorm', 12.5, 200, 80, 998);
